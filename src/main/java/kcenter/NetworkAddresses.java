/*
 * Collects this machine's non-loopback, non-multicast IPv4 addresses as DeviceState entries and
 * logs each one. It also converts an IPv4 address to an int. An exception while enumerating is
 * logged as a warning, and the addresses gathered so far are returned.
 */
package kcenter;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NetworkAddresses {   
 
    public static List listLocalAddresses() {
        List ips = new ArrayList();
        try {
	    Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
            for (NetworkInterface ni : Collections.list(e)) {
                Enumeration e2 = ni.getInetAddresses();
                while (e2.hasMoreElements()) {
                    InetAddress ip = (InetAddress) e2.nextElement();
                    if (ip.isLoopbackAddress()) continue;
                    if (ip.isMulticastAddress()) continue;
                    // A four-byte raw address is IPv4, so sixteen-byte IPv6 addresses are skipped.
                    if (ip.getAddress().length != 4)continue; // only IPv4

                    String str = ResourceBundle.getBundle("kcenter/Bundle").getString("Address_%s_added_to_netaddress_list");
                    str = String.format(str, ip.getHostAddress());
                    Logger.getLogger(NetworkAddresses.class.getName()).log(Level.INFO,str);

                    DeviceState localAddress = new DeviceState();
                    localAddress.address = ip;
                    ips.add(localAddress);
                }
            }
        }
        catch (Exception ex)
        {
            Logger.getLogger(NetworkAddresses.class.getName()).log(Level.WARNING,ex.toString());
        }
	return ips;
    }

    public static int toInt(InetAddress ip) {
        int ret=0;
        byte[] binary  = ip.getAddress();
        for (int k=0;k<4;k++) {
            ret += (0xff & binary[k] ) * (1 << ( 8*k) );
        }
        return ret;
    }  
}

/*
 * Finds devices on the network in two passes as a background task and gives the result to the view
 * when the task finishes. First, each statically configured DeviceEntry gets a direct request with
 * command 129. Then every local interface gets a broadcast to port 8080. Each pass keeps reading
 * replies until a receive times out. processResponse filters each reply and merges it into
 * foundDevices by MAC address, so a device seen in both passes ends up as one entry. Devices found
 * only by broadcast get bit 0x4000 set in their sequence.
 */
package kcenter;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DiscoveryTask implements BackgroundTask {
    // Delegated task to discover network devices

    private DiscoverySocket activeSocket = null;
    private final List foundDevices;
    private final KCenterView view;

    DiscoveryTask(KCenterView mainView) {
        view = mainView;
        foundDevices = new ArrayList();
    }

    @Override
    public final int execute(BusyTaskDialog busyDialog) {

        // The list is reused between runs, so results from earlier runs are cleared first.
        foundDevices.clear();

        ServerConfig statConf = new ServerConfig();
        List networkAddresses = new ArrayList(1);

        // List configured static devices first
        statConf.fillStaticDevices(networkAddresses);

        // Send requests to find configured static devices
        busyDialog.setMessage(ResourceBundle.getBundle("kcenter/Bundle").getString("Detecting_Static_Devices_..."));
        busyDialog.setProgress(0);
        try {
            Thread.sleep(50);
        } catch (InterruptedException ex) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.toString());
        }

        for (Object networkAddress : networkAddresses) {
            DeviceEntry entry = (DeviceEntry) networkAddress;
            try {
                busyDialog.setProgress(-1);

                // For static entries the address field holds the port number and deviceName holds
                // the host. A non-numeric address throws before any socket is created, and that
                // entry is skipped.
                int xmitPort = Integer.parseInt(entry.address);

                // Request status from a static address
                activeSocket = new DiscoverySocket(null, xmitPort);
                activeSocket.packet.setCommand(129);
                // The socket binds locally to the same port it sends to.
                boolean pktSent = activeSocket.send(xmitPort, entry.deviceName);

                if (pktSent) {
                    // Read responses until the receive times out
                    while (activeSocket.receive(false) > 0) {
                        // receive returns 0 on timeout or error, which ends the loop, so each
                        // entry waits at least one full socket timeout.
                        processResponse(activeSocket, entry.deviceName);
                    }
                }
                activeSocket.close();
                activeSocket = null;
            } catch (NumberFormatException ex) {
                Logger.getLogger(DiscoveryTask.class.getName()).log(Level.WARNING, ex.toString());
            }
        }

        // Broadcast request to find active devices
        busyDialog.setProgress(0);
        try {
            Thread.sleep(50);
            busyDialog.setMessage(ResourceBundle.getBundle("kcenter/Bundle").getString("Detecting_Dynamic_Devices_..."));
            Thread.sleep(50);
        } catch (InterruptedException ex) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.toString());
        }
        // provide interfaces for all local networks
        networkAddresses = NetworkAddresses.listLocalAddresses();

        for (Object networkAddress : networkAddresses) {
            // Broadcast a status request on this local interface
            activeSocket = new DiscoverySocket((DeviceState) networkAddress, 8080);
            // This is 129 with the top bit set (0x80000081). processResponse masks that bit off
            // when it checks the reply command.
            activeSocket.packet.setCommand(-2147483519);
            // The target address can be changed with the kcenter.broadcast system property and
            // defaults to the limited broadcast address.
            boolean pktSent = activeSocket.send(8080, System.getProperty("kcenter.broadcast", "255.255.255.255"));

            if (pktSent) {
                // Read responses until the receive times out
                while (activeSocket.receive(true) > 0) {
                    busyDialog.setProgress(-1);
                    processResponse(activeSocket, null);
                }
            }
            activeSocket.close();
            activeSocket = null;
        }

        // The result is always 0; the devices reach the view through finish.
        return 0;
    }

    // Called when the task ends: release the socket and report the devices found
    @Override
    public final void finish() {
        // A socket may still be open if the task ended part way through a pass.
        if (activeSocket != null) {
            activeSocket.close();
            activeSocket = null;
        }
        view.finishDeviceDetection(foundDevices);
    }

    // Merge a discovery response into the list of found devices
    private void processResponse(
            DiscoverySocket discoverySocket,
            String staticAddr) {
        // Replies shorter than the 256-byte discovery packet are dropped.
        if (discoverySocket.packet.getLength() < 256) {
            return;
        }
        if (!discoverySocket.packet.getDeviceId().contains("PROSUM_DEVICE")) {
            return; // ignore unknown packets
        }
        // Only replies whose command is 3 after the top bit is cleared are accepted.
        if ((discoverySocket.packet.getCommand() & 0x7fffffff) != 3) {
            return;
        }

        DeviceMessage response = discoverySocket.packet;

        boolean packetFound = false;
        for (Object foundDevice : foundDevices) {
            DeviceMessage stash = (DeviceMessage) foundDevice;

            // A device is matched by MAC address, and only the first match is updated.
            if (!stash.getMacAddress().contentEquals(response.getMacAddress())) {
                continue;
            }
            int sequence;
            // update the known device from the response
            stash.setDeviceState(response.getDeviceState());

            stash.setState(1);
            // set remaining discovery packet members
            stash.setProductName(response.getProductName());
            stash.setSubnetMask(response.getSubnetMask());
            stash.setGateway(response.getGateway());
            stash.setDns(response.getDns());
            stash.setServerName(response.getServerName());
            stash.setHttpPort(response.getHttpPort());
            stash.setTelnetPort(response.getTelnetPort());
            stash.setUptime(response.getUptime());
            stash.setFirmwareBuild(response.getFirmwareBuild());

            // Enforce static address persistence.
            sequence = response.getSequence();
            // Static replies record the host they were asked at as the location. Broadcast replies
            // instead get sequence bit 0x4000: for example, sequence 5 becomes 0x4005.
            if (staticAddr != null) {
                stash.setLocation(staticAddr);
            } else {
                sequence |= 0x4000;
            }
            stash.setSequence(sequence);

            packetFound = true;
            break;
        }
        if (!packetFound) {
            // The new entry is a copy, so it is a separate object from the socket's packet, which
            // the next receive fills again.
            DeviceMessage pkt = response.copy();
            pkt.setState(1);
            int sequence = pkt.getSequence();
            if (staticAddr != null) {
                pkt.setLocation(staticAddr);
            } else {
                sequence |= 0x4000;
            }
            pkt.setSequence(sequence);
            foundDevices.add(pkt);
        }

    }
}

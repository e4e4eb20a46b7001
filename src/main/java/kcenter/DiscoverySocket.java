package kcenter;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * UDP socket used to send device discovery requests and read the responses.
 *
 */
public final class DiscoverySocket {

    // Local UDP port the socket binds to
    private final int localPort;
    /**
     * One buffer serves both sending and receiving, and each receive overwrites it.
     */
    public DeviceMessage packet;
    private final DeviceState netInterface;
    private MulticastSocket socket = null;
    // Timeout value for packet Tx/Rx in milliseconds.
    private int timeoutMillis = 2000;

    /**
     * port is the local port bound when the socket is first used. A null netInterface leaves the
     * system default interface.
     */
    public DiscoverySocket(DeviceState netInterface, int port) {
        // 256-byte packet buffer
        packet = new DeviceMessage(new byte[256]);
        packet.setDeviceId("PROSUM_DEVICE");
        if (netInterface != null) {
            packet.setDeviceState(netInterface);
        }

        this.localPort = port;
        this.netInterface = netInterface;
    }

    /**
     * Can be called more than once. Afterwards the next send or receive opens a new socket.
     */
    final boolean close() {
        if (socket != null) {
            if (socket.isConnected()) {
                socket.disconnect();
            }
            socket.close();
            socket = null;
        }
        return true;
    }

    // Send the packet buffer to the given address and port
    final boolean send(int remPort, String remAddr) {
        try {
            InetAddress sendIP = InetAddress.getByName(remAddr);
            DatagramPacket pkt;
            // The socket is created on first use and reused by later receives.
            if (socket == null) {
                socket = new MulticastSocket(localPort);
                if (netInterface != null) {
                    socket.setInterface(netInterface.address);
                }
                socket.setBroadcast(true);
                socket.setSoTimeout(timeoutMillis);
            }
            byte[] buffer = packet.getMessage();
            pkt = new DatagramPacket(
                    buffer,
                    buffer.length,
                    sendIP,
                    remPort
            );
            socket.send(pkt);

            // Succeeds only if the whole buffer went into the datagram.
            if (pkt.getLength() == buffer.length) {
                return true;
            }
        } catch (java.io.IOException e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.toString());
        }
        return false;
    }

    final void setShortTimeout(int ms) {
        timeoutMillis = ms;
    }

    /**
     * Returns the number of bytes received, or 0 on a timeout or error. Callers loop until 0.
     */
    final int receive(boolean sharedPort) {
        try {
            if (socket == null) {
                socket = new MulticastSocket(localPort);
                socket.setSoTimeout(timeoutMillis);
                if (sharedPort) {
                    socket.setBroadcast(true);
                }
            }
            // Reapplied every time because send may have created the socket with an older timeout.
            socket.setSoTimeout(timeoutMillis);
            // 262144 bytes (256 KiB), so a burst of replies can queue while earlier ones are
            // processed.
            socket.setReceiveBufferSize(262144);
            byte[] buffer = packet.getMessage();
            DatagramPacket pkt = new DatagramPacket(buffer, buffer.length);

            // Wait for server response
            socket.receive(pkt);
            return pkt.getLength();
        } catch (IOException e) {
            // May timeout - just let the caller know how long the response was
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.toString());
            return 0;
        }
    }

    final int receiveDirected(boolean first, int timeoutsMax) {
        try {
            if (socket == null) {
                socket = new MulticastSocket(localPort);
                socket.setSoTimeout(timeoutMillis);
            }
            socket.setSoTimeout(timeoutMillis);
            socket.setReceiveBufferSize(262144);

            // Enlarge the packet buffer for a directed response
            packet.allocate(16900);

            // Read after allocate, so the enlarged 16900-byte array is the one received into.
            byte[] buffer = packet.getMessage();
            DatagramPacket pkt = new DatagramPacket(buffer, buffer.length);
            // Wait for server response
            socket.receive(pkt);

            return pkt.getLength();
        } catch (IOException e) {
            // May timeout - just let the caller know how long the response was
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.toString());
            return 0;
        }
    }
}

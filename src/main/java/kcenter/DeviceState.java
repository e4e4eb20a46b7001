package kcenter;

import java.net.InetAddress;

/**
 * A local interface address, or the device's own address in a reply.
 */
public final class DeviceState {
    public InetAddress address;
}

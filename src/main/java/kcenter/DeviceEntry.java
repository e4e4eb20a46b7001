package kcenter;

/**
 * A static device (address holds its UDP port) or a RADIUS client shown in a HostTableModel.
 */
public final class DeviceEntry {

    String deviceName;
    String address;
    boolean radius;
    String radiusPort;
    String secret;

    public DeviceEntry(String deviceName, String address, boolean radius, String radiusPort, String secret) {
        this.deviceName = deviceName;
        this.address = address;
        this.radius = radius;
        this.radiusPort = radiusPort;
        this.secret = secret;
    }
}

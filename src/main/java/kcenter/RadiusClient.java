package kcenter;

/**
 * A RADIUS client: device name, port and clear text secret.
 */
public final class RadiusClient {

    String deviceName;
    String port;
    String secret;

    public RadiusClient(String deviceName, String port, String secret) {
        this.deviceName = deviceName;
        this.port = port;
        this.secret = secret;
    }
}

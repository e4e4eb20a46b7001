/*
 * Describes one saved device configuration archive. The second constructor fills it from a
 * discovery message, stamps the current time in epoch milliseconds and names the file bconf-<MAC
 * without colons>-<time>.tgz.
 */
package kcenter;

import java.util.Date;

public final class ConfigBackup {

    public String product;
    public long time;
    public String deviceName;
    public String macAddress;
    public String fileName;
    public String description;

    public ConfigBackup(String product, long time,
            String deviceName, String macAddress,
            String fileName, String description) {
        this.product = product;
        this.time = time;
        this.deviceName = deviceName;
        this.macAddress = macAddress;
        this.fileName = fileName;
        this.description = description;
    }

    public ConfigBackup(DeviceMessage device) {
        this.product = device.getProductName();

        this.deviceName = device.getServerName();
        this.macAddress = device.getMacAddress();

        // The MAC must have at least six colon-separated groups: 00:1A:2B:3C:4D:5E becomes
        // 001A2B3C4D5E, and fewer groups throw ArrayIndexOutOfBoundsException.
        String[] hex = this.macAddress.split(":");
        String mac = hex[0] + hex[1] + hex[2]
                + hex[3] + hex[4] + hex[5];

        Date date = new Date();
        this.time = date.getTime();

        fileName = "bconf" + '-' + mac
                + '-' + Long.toString(this.time) + ".tgz";
    }
}

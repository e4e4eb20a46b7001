/*
 * Holds one device table row: the device, its display name and the key returned by getRowKey.
 */
package kcenter;

final class TableRow {

    DeviceMessage device;
    String name;
    int sortKey;

    TableRow(DeviceMessage device, String name, int sortKey) {
        this.device = device;
        this.name = name;
        this.sortKey = sortKey;
    }
}

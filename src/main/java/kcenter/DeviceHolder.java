/*
 * Pairs a discovered device with a list of entries that starts empty.
 */
package kcenter;

import java.util.ArrayList;
import java.util.List;

final class DeviceHolder {

    DeviceMessage device;
    List entries;

    public DeviceHolder(DeviceMessage device) {
        this.device = device;
        entries = new ArrayList();
        entries.clear();
    }
}

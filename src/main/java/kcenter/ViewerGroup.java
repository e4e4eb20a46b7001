package kcenter;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of devices; devices holds GroupMember objects.
 */
public final class ViewerGroup {

    String name;
    List devices;

    public ViewerGroup(String name) {
        this.name = name;
        devices = new ArrayList();
    }
}

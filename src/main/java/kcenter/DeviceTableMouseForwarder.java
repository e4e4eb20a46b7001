/*
 * Mouse listener that passes only clicks, with the KCenterView it holds, to
 * KCenterView.access$5900; other mouse events do nothing.
 */
package kcenter;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class DeviceTableMouseForwarder extends MouseAdapter {
    private KCenterView view;
    DeviceTableMouseForwarder(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void mouseClicked(MouseEvent e) {
        KCenterView.access$5900(view,e);
    }
}

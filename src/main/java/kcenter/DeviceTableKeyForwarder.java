/*
 * Key listener that passes only key presses, with its stored KCenterView, to
 * KCenterView.access$10000; other key events do nothing.
 */
package kcenter;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class DeviceTableKeyForwarder extends KeyAdapter {
    private KCenterView view;
    DeviceTableKeyForwarder(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void keyPressed(KeyEvent e) {
        KCenterView.access$10000(view,e);
    }
}

/*
 * Only mouse clicks reach KCenterView.access$8700, with the stored view; other mouse events fall
 * through to MouseAdapter's empty methods.
 */
package kcenter;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class StaticTableMouseForwarder extends MouseAdapter {
    private KCenterView view;
    StaticTableMouseForwarder(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void mouseClicked(MouseEvent e) {
        KCenterView.access$8700(view,e);
    }
}

/*
 * Forwards only mouse clicks to KCenterView.access$9200 with the stored view; MouseAdapter's empty
 * defaults leave every other mouse event unhandled.
 */
package kcenter;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class RadiusTableMouseForwarder extends MouseAdapter {
    private KCenterView view;
    RadiusTableMouseForwarder(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void mouseClicked(MouseEvent e) {
        KCenterView.access$9200(view,e);
    }
}

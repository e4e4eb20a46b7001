package kcenter;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Only clicks reach KCenterView.access$9200; other mouse events are ignored.
 */
final class MouseForwarder9200 extends MouseAdapter {
    private KCenterView view;
    MouseForwarder9200(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void mouseClicked(MouseEvent e) {
        KCenterView.access$9200(view,e);
    }
}

package kcenter;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Every state change is passed, with the view, to KCenterView.access$9300.
 */
final class ChangeForwarder9300 implements ChangeListener {
    private KCenterView view;
    ChangeForwarder9300(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void stateChanged(ChangeEvent e) {
        KCenterView.access$9300(view,e);
    }
}

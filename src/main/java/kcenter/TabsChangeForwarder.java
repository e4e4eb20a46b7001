/*
 * Forwards each ChangeEvent it receives to KCenterView.access$9300, passing along the view held
 * since construction; nothing else happens.
 */
package kcenter;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class TabsChangeForwarder implements ChangeListener {
    private KCenterView view;
    TabsChangeForwarder(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void stateChanged(ChangeEvent e) {
        KCenterView.access$9300(view,e);
    }
}

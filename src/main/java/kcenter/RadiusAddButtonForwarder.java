/*
 * Forwards each action event to KCenterView.access$9100, passing the view held since construction;
 * the listener keeps no state of its own.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RadiusAddButtonForwarder implements ActionListener {
    private KCenterView view;
    RadiusAddButtonForwarder(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$9100(view,e);
    }
}

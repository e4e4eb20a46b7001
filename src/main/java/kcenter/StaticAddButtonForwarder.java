/*
 * Forwards each action event to KCenterView.access$8500 with the view passed to the constructor;
 * no other state is kept here.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StaticAddButtonForwarder implements ActionListener {
    private KCenterView view;
    StaticAddButtonForwarder(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$8500(view,e);
    }
}

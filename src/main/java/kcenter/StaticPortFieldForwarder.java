/*
 * Every action event goes straight to KCenterView.access$9000 with the stored view; this listener
 * does nothing else with the event.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StaticPortFieldForwarder implements ActionListener {
    private KCenterView view;
    StaticPortFieldForwarder(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$9000(view,e);
    }
}

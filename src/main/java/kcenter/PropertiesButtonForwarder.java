/*
 * Passes each action event straight to KCenterView.access$4800, along with the view stored at
 * construction, and does nothing else with it.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PropertiesButtonForwarder implements ActionListener {
    private KCenterView view;
    PropertiesButtonForwarder(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$4800(view,e);
    }
}

/*
 * Listener that hands each action event, with the KCenterView it was built with, on to
 * KCenterView.access$9900.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class GroupSaveButtonForwarder implements ActionListener {
    private KCenterView view;
    GroupSaveButtonForwarder(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$9900(view,e);
    }
}

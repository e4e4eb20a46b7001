/*
 * Passes each action event it receives, together with the KCenterView it was constructed with, on
 * to KCenterView.access$6700.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExitItemForwarder implements ActionListener {
    private KCenterView view;
    ExitItemForwarder(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$6700(view,e);
    }
}

/*
 * Listener that hands each action event, with the KCenterView it was constructed with, to
 * KCenterView.access$6200.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BackupButtonForwarder implements ActionListener {
    private KCenterView view;
    BackupButtonForwarder(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$6200(view,e);
    }
}

package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Same target as BackupButtonForwarder; each instance holds its own view.
 */
final class BackupItemForwarder implements ActionListener {
    private KCenterView view;
    BackupItemForwarder(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$6200(view,e);
    }
}

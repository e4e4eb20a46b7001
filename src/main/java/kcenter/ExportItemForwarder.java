/*
 * Forwards each action event, with its bound view, to KCenterView.access$6300, the same target as
 * ExportButtonForwarder.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExportItemForwarder implements ActionListener {
    private KCenterView view;
    ExportItemForwarder(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$6300(view,e);
    }
}

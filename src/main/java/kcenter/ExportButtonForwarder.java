/*
 * Listener that forwards every action event, along with the KCenterView stored at construction, to
 * KCenterView.access$6300.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExportButtonForwarder implements ActionListener {
    private KCenterView view;
    ExportButtonForwarder(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$6300(view,e);
    }
}

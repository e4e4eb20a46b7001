/*
 * Hands every action event, unchanged, to KCenterView.access$11100 with the view given to the
 * constructor; no other state is kept.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OpenGroupItemForwarder implements ActionListener {
    private KCenterView view;
    OpenGroupItemForwarder(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$11100(view,e);
    }
}

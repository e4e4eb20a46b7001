package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Same target as ActionForwarder6200; each instance holds its own view.
 */
final class ActionForwarder6200b implements ActionListener {
    private KCenterView view;
    ActionForwarder6200b(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$6200(view,e);
    }
}

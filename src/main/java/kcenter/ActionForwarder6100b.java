package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Same target as ActionForwarder6100; each instance holds its own view.
 */
final class ActionForwarder6100b implements ActionListener {
    private KCenterView view;
    ActionForwarder6100b(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$6100(view,e);
    }
}

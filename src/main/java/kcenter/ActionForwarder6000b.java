package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Same target as ActionForwarder6000; each instance holds its own view.
 */
final class ActionForwarder6000b implements ActionListener {
    private KCenterView view;
    ActionForwarder6000b(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$6000(view,e);
    }
}

package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Same target as ActionForwarder8600; each instance holds its own view.
 */
final class ActionForwarder8600b implements ActionListener {
    private KCenterView view;
    ActionForwarder8600b(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$8600(view,e);
    }
}

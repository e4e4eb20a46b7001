package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Same target as ActionForwarder9400; each instance holds its own view.
 */
final class ActionForwarder9400b implements ActionListener {
    private KCenterView view;
    ActionForwarder9400b(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$9400(view,e);
    }
}

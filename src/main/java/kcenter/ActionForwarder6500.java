package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes each action event, with the bound view, to KCenterView.access$6500.
 */
final class ActionForwarder6500 implements ActionListener {
    private KCenterView view;
    ActionForwarder6500(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$6500(view,e);
    }
}

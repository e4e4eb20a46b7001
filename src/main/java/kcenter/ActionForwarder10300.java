package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes each action event, with the bound view, to KCenterView.access$10300.
 */
final class ActionForwarder10300 implements ActionListener {
    private KCenterView view;
    ActionForwarder10300(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$10300(view,e);
    }
}

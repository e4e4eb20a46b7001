package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes each action event, with the bound view, to KCenterView.access$10700.
 */
final class ActionForwarder10700 implements ActionListener {
    private KCenterView view;
    ActionForwarder10700(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$10700(view,e);
    }
}

package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes each action event, with the bound view, to KCenterView.access$4800.
 */
final class ActionForwarder4800 implements ActionListener {
    private KCenterView view;
    ActionForwarder4800(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$4800(view,e);
    }
}

package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes each action event, with the bound view, to KCenterView.access$8800.
 */
final class ActionForwarder8800 implements ActionListener {
    private KCenterView view;
    ActionForwarder8800(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$8800(view,e);
    }
}

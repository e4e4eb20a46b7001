package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes each action event, with the bound view, to KCenterView.access$8600.
 */
final class ActionForwarder8600 implements ActionListener {
    private KCenterView view;
    ActionForwarder8600(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$8600(view,e);
    }
}

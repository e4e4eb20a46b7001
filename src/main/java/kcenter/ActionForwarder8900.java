package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes each action event, with the bound view, to KCenterView.access$8900.
 */
final class ActionForwarder8900 implements ActionListener {
    private KCenterView view;
    ActionForwarder8900(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$8900(view,e);
    }
}

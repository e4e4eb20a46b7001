package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes each action event, with the bound view, to KCenterView.access$9600.
 */
final class ActionForwarder9600 implements ActionListener {
    private KCenterView view;
    ActionForwarder9600(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$9600(view,e);
    }
}

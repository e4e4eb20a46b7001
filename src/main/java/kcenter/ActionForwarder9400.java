package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes each action event, with the bound view, to KCenterView.access$9400.
 */
final class ActionForwarder9400 implements ActionListener {
    private KCenterView view;
    ActionForwarder9400(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$9400(view,e);
    }
}

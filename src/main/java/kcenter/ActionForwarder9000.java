package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes each action event, with the bound view, to KCenterView.access$9000.
 */
final class ActionForwarder9000 implements ActionListener {
    private KCenterView view;
    ActionForwarder9000(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$9000(view,e);
    }
}

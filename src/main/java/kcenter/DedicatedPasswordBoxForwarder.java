package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Same target as SetAuthorizationBoxForwarder; each instance holds its own view.
 */
final class DedicatedPasswordBoxForwarder implements ActionListener {
    private KCenterView view;
    DedicatedPasswordBoxForwarder(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$9400(view,e);
    }
}

/*
 * Every action event is handed unchanged to KCenterView.access$11200 with the view stored by the
 * constructor; no other state is kept.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class UserNameFieldForwarder implements ActionListener {
    private KCenterView view;
    UserNameFieldForwarder(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$11200(view,e);
    }
}

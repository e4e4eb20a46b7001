/*
 * Passes every action event, along with the KCenterView held since construction, straight on to
 * KCenterView.access$10900.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AuthSaveButtonForwarder implements ActionListener {
    private KCenterView view;
    AuthSaveButtonForwarder(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$10900(view,e);
    }
}

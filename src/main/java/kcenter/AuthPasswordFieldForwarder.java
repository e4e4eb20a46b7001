/*
 * ActionListener that forwards each event it gets, as is, with the KCenterView stored at
 * construction, to KCenterView.access$11000.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AuthPasswordFieldForwarder implements ActionListener {
    private KCenterView view;
    AuthPasswordFieldForwarder(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$11000(view,e);
    }
}

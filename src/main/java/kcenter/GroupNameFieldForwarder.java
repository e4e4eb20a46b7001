/*
 * Listener that passes every action event it gets, with the KCenterView it holds, on to
 * KCenterView.access$10300.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class GroupNameFieldForwarder implements ActionListener {
    private KCenterView view;
    GroupNameFieldForwarder(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$10300(view,e);
    }
}

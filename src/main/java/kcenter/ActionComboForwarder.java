/*
 * Hands each action event it receives, together with the KCenterView it was built with, to
 * KCenterView.access$10800.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ActionComboForwarder implements ActionListener {
    private KCenterView view;
    ActionComboForwarder(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$10800(view,e);
    }
}

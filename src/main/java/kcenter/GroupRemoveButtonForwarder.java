/*
 * Passes every action event it receives, along with the KCenterView given at construction,
 * unchanged on to KCenterView.access$10100.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class GroupRemoveButtonForwarder implements ActionListener {
    private KCenterView view;
    GroupRemoveButtonForwarder(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$10100(view,e);
        
    }
}

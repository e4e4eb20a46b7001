/*
 * Hands each action event to KCenterView.access$9500 together with the view given at construction,
 * so all handling happens in that method.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RadiusUpdateButtonForwarder implements ActionListener {
    private KCenterView view;
    RadiusUpdateButtonForwarder(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$9500(view,e);
    }
}

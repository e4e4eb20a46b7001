/*
 * Passes each action event straight to KCenterView.access$9600 along with the stored view, so all
 * handling happens in that static method.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RadiusRemoveButtonForwarder implements ActionListener {
    private KCenterView view;
    RadiusRemoveButtonForwarder(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$9600(view,e);
    }
}

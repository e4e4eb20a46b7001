/*
 * Passes each action event straight to KCenterView.access$10500 along with the view given at
 * construction, so all handling happens there.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ViewerPathFieldForwarder implements ActionListener {
    private KCenterView view;
    ViewerPathFieldForwarder(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$10500(view,e);
    }
}

/*
 * Passes every action event unchanged to KCenterView.access$9400 along with the view held since
 * construction; the forwarder adds no logic.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SetAuthorizationBoxForwarder implements ActionListener {
    private KCenterView view;
    SetAuthorizationBoxForwarder(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$9400(view,e);
    }
}

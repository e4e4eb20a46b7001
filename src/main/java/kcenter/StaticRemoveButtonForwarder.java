/*
 * Hands each action event, unchanged, to KCenterView.access$8900 along with the view saved at
 * construction, so all handling happens there.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StaticRemoveButtonForwarder implements ActionListener {
    private KCenterView view;
    StaticRemoveButtonForwarder(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$8900(view,e);
    }
}

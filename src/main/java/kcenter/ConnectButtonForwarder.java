/*
 * Listener that passes each action event, with the KCenterView stored by its constructor, on to
 * KCenterView.access$6000.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConnectButtonForwarder implements ActionListener {
    private KCenterView view;
    ConnectButtonForwarder(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$6000(view,e);
    }
}

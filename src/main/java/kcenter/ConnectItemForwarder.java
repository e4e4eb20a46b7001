package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Same target as ConnectButtonForwarder; each instance holds its own view.
 */
final class ConnectItemForwarder implements ActionListener {
    private KCenterView view;
    ConnectItemForwarder(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$6000(view,e);
    }
}

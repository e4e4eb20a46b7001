/*
 * Every action event goes unchanged to KCenterView.access$6500 together with the view this
 * forwarder was built with; nothing else happens.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PropertiesItemForwarder implements ActionListener {
    private KCenterView view;
    PropertiesItemForwarder(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$6500(view,e);
    }
}

/*
 * ActionListener that forwards each event, as is, together with the KCenterView kept since
 * construction, to KCenterView.access$10200.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class GroupOpenButtonForwarder implements ActionListener {
    private KCenterView view;
    GroupOpenButtonForwarder(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$10200(view,e);
    }
}

package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Same target as WebPageButtonForwarder; each instance holds its own view.
 */
final class WebPageItemForwarder implements ActionListener {
    private KCenterView view;
    WebPageItemForwarder(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$6100(view,e);
    }
}

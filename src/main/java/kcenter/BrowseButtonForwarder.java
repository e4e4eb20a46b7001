/*
 * Passes every action event it receives, together with the stored KCenterView, on to
 * KCenterView.access$10400.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BrowseButtonForwarder implements ActionListener {
    private KCenterView view;
    BrowseButtonForwarder(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$10400(view,e);
    }
}

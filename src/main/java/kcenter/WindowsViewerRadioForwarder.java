/*
 * Passes each action event, together with the view given at construction, on to
 * KCenterView.access$6400, which receives both as arguments.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class WindowsViewerRadioForwarder implements ActionListener {
    private KCenterView view;
    WindowsViewerRadioForwarder(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$6400(view,e);
    }
}

/*
 * Forwards every action event it gets, together with the KCenterView held since construction, to
 * KCenterView.access$8600.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DebugLoggingBoxForwarder implements ActionListener {
    private KCenterView view;
    DebugLoggingBoxForwarder(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$8600(view,e);
    }
}

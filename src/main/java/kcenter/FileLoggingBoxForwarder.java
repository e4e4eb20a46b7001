package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Same target as DebugLoggingBoxForwarder; each instance holds its own view.
 */
final class FileLoggingBoxForwarder implements ActionListener {
    private KCenterView view;
    FileLoggingBoxForwarder(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$8600(view,e);
    }
}

/*
 * Listener that hands each action event, along with the KCenterView given to its constructor, to
 * KCenterView.access$6600.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DetectItemForwarder implements ActionListener {
    private KCenterView view;
    DetectItemForwarder(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$6600(view,e);
    }
}

/*
 * Action listener that calls the view's doDetectDevices with false each time its event fires.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeviceScanAction implements ActionListener {
    private KCenterView view;
    DeviceScanAction(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        view.doDetectDevices(false);
    }
}

package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ActionForwarder6300b implements ActionListener {
    private KCenterView view;
    ActionForwarder6300b(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$6300(view,e);
    }
}

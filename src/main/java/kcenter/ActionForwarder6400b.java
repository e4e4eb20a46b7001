package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ActionForwarder6400b implements ActionListener {
    private KCenterView view;
    ActionForwarder6400b(KCenterView adaptee) {
        view = adaptee;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        KCenterView.access$6400(view,e);
    }
}

package kcenter;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A click on an item of a CheckList toggles it.
 */
final class ListMouseHandler extends MouseAdapter {

    private final CheckList list;

    ListMouseHandler(CheckList list) {
        this.list = list;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        if (!list.isEnabled()) {
            return;
        }
        int index = list.locationToIndex(e.getPoint());
        if (index < 0) {
            return;
        }
        // locationToIndex gives the nearest cell; a click beside the items toggles nothing.
        Rectangle cell = list.getCellBounds(index, index);
        if (cell == null || !cell.contains(e.getPoint())) {
            return;
        }
        Object value = list.getModel().getElementAt(index);
        if (value instanceof CheckItem) {
            CheckItem item = (CheckItem) value;
            item.setSelected(!item.isSelected());
            list.repaint(cell);
        }
    }
}

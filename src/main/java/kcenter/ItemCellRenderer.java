/*
 * Paints each list cell as a check box, ticked from the CheckItem's own selected state and
 * coloured like the list's selection, so that the list shows ticks. One instance is reused for
 * every cell, so every visual property is set again on each call.
 */
package kcenter;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Shows each CheckItem of a CheckList as a check box with its label and state.
 */
final class ItemCellRenderer extends JCheckBox implements ListCellRenderer {

    ItemCellRenderer() {
        super();
        // A check box paints its background only when opaque; without this the selection colour
        // set below would not show.
        setOpaque(true);
    }

    @Override
    public final Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        // The label is the value's toString, with empty text for a null value.
        setText(value == null ? "" : value.toString());
        if (value instanceof CheckItem) {
            setSelected(((CheckItem) value).isSelected());
        } else {
            // Values that are not CheckItems are drawn unticked, so a stale tick from the previous
            // cell cannot carry over.
            setSelected(false);
        }
        if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        } else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }
        // Font and enabled state are copied from the list on each call because the shared
        // component may last have been used for another state.
        setEnabled(list.isEnabled());
        setFont(list.getFont());
        return this;
    }
}

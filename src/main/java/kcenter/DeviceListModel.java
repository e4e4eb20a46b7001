package kcenter;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.SwingUtilities;

/**
 * List model over the CheckItems of a CheckList. The list is read live; CheckList changes it
 * without telling the model, so a change seen here is announced to the JList afterwards, which
 * then lays the cells out again.
 */
final class DeviceListModel extends AbstractListModel {

    private final List items;
    // The items as last announced.
    private List shown;
    private boolean changePending = false;

    DeviceListModel(List items) {
        this.items = items;
        this.shown = new ArrayList(items);
    }

    @Override
    public final int getSize() {
        checkChanged();
        return items.size();
    }

    @Override
    public final Object getElementAt(int index) {
        if (index < 0 || index >= items.size()) {
            return null;
        }
        return items.get(index);
    }

    private void checkChanged() {
        if (changePending || sameItems()) {
            return;
        }
        changePending = true;
        // Announced later, not from inside the JList's own painting or layout.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                changePending = false;
                int last = Math.max(shown.size(), items.size()) - 1;
                shown = new ArrayList(items);
                if (last >= 0) {
                    fireContentsChanged(DeviceListModel.this, 0, last);
                }
            }
        });
    }

    private boolean sameItems() {
        if (shown.size() != items.size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (shown.get(i) != items.get(i)) {
                return false;
            }
        }
        return true;
    }
}

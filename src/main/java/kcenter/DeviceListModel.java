package kcenter;

import java.util.List;

import javax.swing.AbstractListModel;

/**
 * List model over the CheckItems of a CheckList, read live. CheckList changes the list without
 * telling the model, so whoever fills it calls refresh afterwards.
 */
final class DeviceListModel extends AbstractListModel {

    private final List items;

    DeviceListModel(List items) {
        this.items = items;
    }

    @Override
    public final int getSize() {
        return items.size();
    }

    @Override
    public final Object getElementAt(int index) {
        return items.get(index);
    }

    /**
     * Tells the JList that the items changed, so it lays the cells out again.
     */
    final void refresh() {
        fireContentsChanged(this, 0, Math.max(items.size() - 1, 0));
    }
}

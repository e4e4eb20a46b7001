/*
 * Table model listing discovered devices as TableRow objects in two columns: the device's server
 * name and the row's name. The constructor wraps the model in a HeaderSorter and installs that
 * sorter as the table's model. getRowKey and getDevice take view rows and translate them through
 * the sorter, while getValueAt works on model rows. addDevices appends rows and refreshes the
 * view.
 */
package kcenter;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JTable;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public final class DeviceTableModel implements TableModel {

    List rows;
    private final String[] columnNames = new String[]{
        ResourceBundle.getBundle("kcenter/Bundle").getString("Column_Device_Name"),
        ResourceBundle.getBundle("kcenter/Bundle").getString("Column_Computer_Name")
    };
    private HeaderSorter sorter;

    // Represents our list of discovered devices.
    public DeviceTableModel(JTable table) {
        rows = new ArrayList<>(1);
        rows.clear();

        // The table reads this model only through the sorter, and refresh fires change events
        // through it.
        sorter = new HeaderSorter(this, table.getTableHeader());
        table.setModel(sorter);

    }

    /**
     * Returns -1 when the view row is at or past the row count.
     */
    public final int getRowKey(int rowIndex) {
        if (rowIndex < rows.size()) {
            int xlatRow = sorter.modelIndex(rowIndex);
            return ((TableRow) rows.get(xlatRow)).sortKey;
        } else {
            return -1;
        }
    }

    public final DeviceMessage getDevice(int rowIndex) {
        if (rowIndex < rows.size()) {
            int xlatRow = sorter.modelIndex(rowIndex);
            return ((TableRow) rows.get(xlatRow)).device;
        } else {
            return null;
        }
    }

    final void addDevices(List newRows) {
        rows.addAll(newRows);
        refresh();
    }

    @Override
    public final int getRowCount() {
        return rows.size();
    }

    @Override
    public final int getColumnCount() {
        return 2;
    }

    @Override
    public final String getColumnName(int c) {
        return columnNames[c];
    }

    @Override
    public final Class getColumnClass(int c) {
        // On an empty model getValueAt returns "", so every column reports String.
        return getValueAt(0, c).getClass();
    }

    @Override
    public final boolean isCellEditable(int row, int col) {
        return false;
    }

    @Override
    public final Object getValueAt(int rowIndex, int columnIndex) {
        // Rows at or past the end read as "" instead of failing.
        if (rowIndex > rows.size() - 1) {
            return "";
        }
        switch (columnIndex) {
            case 0:
                return ((TableRow) rows.get(rowIndex)).device.getServerName();
            case 1:
                return ((TableRow) rows.get(rowIndex)).name;
            default:
                return "";
        }
    }

    @Override
    public final void setValueAt(Object value, int row, int col) {
    }

    @Override
    public final void addTableModelListener(TableModelListener l) {
    }

    @Override
    public final void removeTableModelListener(TableModelListener l) {
    }

    /**
     * The check skips events if refresh runs before the constructor has set sorter.
     */
    public final void refresh() {
        if (sorter != null) {
            sorter.fireTableDataChanged();
        }
    }

}

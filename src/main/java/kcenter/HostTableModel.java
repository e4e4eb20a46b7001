/*
 * Table model for a list of DeviceEntry objects, showing the host address column from deviceName
 * and the port column from address. Like the device table, it installs a HeaderSorter as the
 * table's model. getEntry translates a selected view row through the sorter, while getValueAt
 * reads model rows directly. A null list reads as empty, and setDevices swaps in a new list and
 * refreshes the table.
 */
package kcenter;

import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JTable;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

final class HostTableModel implements TableModel {

    private String[] columnNames = new String[]{
        ResourceBundle.getBundle("kcenter/Bundle").getString("Column_Host_Address"),
        ResourceBundle.getBundle("kcenter/Bundle").getString("Column_Port")
    };
    /**
     * May be null; every accessor then treats the table as having no rows.
     */
    List devices;
    private final HeaderSorter sorter;

    HostTableModel(List devices, JTable table) {
        this.devices = devices;
        sorter = new HeaderSorter(this, table.getTableHeader());
        table.setModel(sorter);
    }

    @Override
    public final int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public final int getRowCount() {
        if (devices == null) {
            return 0;
        } else {
            return devices.size();
        }
    }

    @Override
    public final String getColumnName(int index) {
        return columnNames[index];
    }

    public final int getSize() {
        if (devices == null) {
            return 0;
        } else {
            return devices.size();
        }
    }

    @Override
    public final Object getValueAt(int rowIndex, int columnIndex) {
        // A null list or a row at or past the end reads as "".
        if (devices == null || rowIndex > devices.size() - 1) {
            return "";
        }
        DeviceEntry entry = (DeviceEntry) devices.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return entry.deviceName;
            case 1:
                return entry.address;
            default:
                return "";
        }
    }

    @Override
    public final Class getColumnClass(int c) {
        // With no rows getValueAt returns "", so both columns report String.
        return getValueAt(0, c).getClass();
    }

    @Override
    public final boolean isCellEditable(int row, int col) {
        return false;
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
     * The list is stored as given, not copied, and the table is told through the sorter that all
     * data changed.
     */
    public final void setDevices(List devices) {
        this.devices = devices;
        sorter.fireTableDataChanged();
    }

    final DeviceEntry getEntry(int selectedRow) {
        // The view row is translated to a model row before the lookup. A negative or out-of-range
        // index fails in the sorter or in the list.
        int xlatRow = sorter.modelIndex(selectedRow);
        return (DeviceEntry) devices.get(xlatRow);
    }
}

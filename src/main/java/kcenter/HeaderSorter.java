package kcenter;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * The model a JTable shows: the rows of the wrapped model, sorted by the column whose header was
 * clicked last. A second click on the same column reverses the order. View rows are mapped back
 * with modelIndex.
 */
public final class HeaderSorter extends AbstractTableModel {

    private final TableModel model;
    // viewToModel[viewRow] is the model row shown there.
    private int[] viewToModel = new int[0];
    // -1 while unsorted.
    private int sortColumn = -1;
    private boolean ascending = true;

    public HeaderSorter(TableModel model, JTableHeader header) {
        this.model = model;
        if (header != null) {
            header.addMouseListener(new HeaderClickHandler(header));
        }
        reindex();
    }

    /**
     * Maps a view row to the row of the wrapped model. A row outside the table maps to itself.
     */
    public final int modelIndex(int viewRow) {
        if (viewToModel.length != model.getRowCount()) {
            // The model changed without telling us.
            reindex();
        }
        if (viewRow >= 0 && viewRow < viewToModel.length) {
            return viewToModel[viewRow];
        }
        return viewRow;
    }

    /**
     * Re-sorts with the current column and order, then tells the table.
     */
    @Override
    public final void fireTableDataChanged() {
        reindex();
        super.fireTableDataChanged();
    }

    private void reindex() {
        int rowCount = model.getRowCount();
        Integer[] rows = new Integer[rowCount];
        for (int i = 0; i < rowCount; i++) {
            rows[i] = i;
        }
        if (sortColumn >= 0 && sortColumn < model.getColumnCount()) {
            final int column = sortColumn;
            final boolean up = ascending;
            // A stable sort, so equal rows keep the model's order either way.
            Arrays.sort(rows, new Comparator<Integer>() {
                @Override
                public int compare(Integer a, Integer b) {
                    int order = compareValues(model.getValueAt(a, column), model.getValueAt(b, column));
                    return up ? order : -order;
                }
            });
        }
        int[] index = new int[rowCount];
        for (int i = 0; i < rowCount; i++) {
            index[i] = rows[i];
        }
        viewToModel = index;
    }

    // Comparable values of one class (other than strings) compare naturally, anything else as
    // strings, ignoring case first. null comes first.
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return (a == null ? 0 : 1) - (b == null ? 0 : 1);
        }
        if (a instanceof Comparable && !(a instanceof String) && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        String sa = a.toString();
        String sb = b.toString();
        int order = sa.compareToIgnoreCase(sb);
        return order != 0 ? order : sa.compareTo(sb);
    }

    private void sortBy(int column) {
        if (column == sortColumn) {
            ascending = !ascending;
        } else {
            sortColumn = column;
            ascending = true;
        }
        fireTableDataChanged();
    }

    @Override
    public final int getRowCount() {
        return model.getRowCount();
    }

    @Override
    public final int getColumnCount() {
        return model.getColumnCount();
    }

    @Override
    public final String getColumnName(int column) {
        return model.getColumnName(column);
    }

    @Override
    public final Class getColumnClass(int column) {
        return model.getColumnClass(column);
    }

    @Override
    public final boolean isCellEditable(int row, int column) {
        return model.isCellEditable(modelIndex(row), column);
    }

    @Override
    public final Object getValueAt(int row, int column) {
        return model.getValueAt(modelIndex(row), column);
    }

    @Override
    public final void setValueAt(Object value, int row, int column) {
        model.setValueAt(value, modelIndex(row), column);
    }

    // A click on a header column sorts by that column.
    private final class HeaderClickHandler extends MouseAdapter {

        private final JTableHeader header;

        HeaderClickHandler(JTableHeader header) {
            this.header = header;
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            if (e.getButton() != MouseEvent.BUTTON1 || header.getResizingColumn() != null) {
                return;
            }
            TableColumnModel columns = header.getColumnModel();
            int viewColumn = columns.getColumnIndexAtX(e.getX());
            if (viewColumn < 0) {
                return;
            }
            sortBy(columns.getColumn(viewColumn).getModelIndex());
        }
    }
}

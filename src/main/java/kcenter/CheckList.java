/*
 * A wrapping, single-selection Swing list of CheckItem entries. Its backing list object is handed
 * to DeviceListModel, and addItem, selectedItems and removeAllItems all work on that same list.
 */
package kcenter;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;

public final class CheckList extends JList {

        DeviceListModel model = null;
        
        private List items;

        public CheckList() {
            super();

            setCellRenderer(new ItemCellRenderer());
            setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
            setLayoutOrientation(HORIZONTAL_WRAP);
            // A visible row count of -1 with HORIZONTAL_WRAP lets Swing fit as many items per row
            // as the width allows.
            setVisibleRowCount(-1);
            addMouseListener(new ListMouseHandler(this));

            items = new ArrayList();
            items.clear();      

            model = new DeviceListModel(items);
            this.setModel(model);
        }

        final void addItem(String label, boolean selected) {
            CheckItem item = new CheckItem(label);
            items.add(item);  
            item.setSelected(selected);
        }
        
        /**
         * Returns a new list of the checked items in insertion order; it is empty when none are
         * checked.
         */
        final List selectedItems() {
          List selection = new ArrayList(1);
          selection.clear();
          for (CheckItem item : (List<CheckItem>)items) {
            if (item.isSelected()) {
              selection.add(item);
            }
          }
          return selection;
        }
    
       final void removeAllItems() {
           items.clear();    
       }
    }

/*
 * Holds a fixed label and a selected flag that starts false; toString returns the label, so the
 * item shows as its text.
 */
package kcenter;

public final class CheckItem {
    private final String label;
    private boolean selected = false;

      public CheckItem(String label) {
        this.label = label;
      }

      public final boolean isSelected() {
        return selected;
      }

      public final void setSelected(boolean selected) {
        this.selected = selected;
      }

      @Override
      public final String toString() {
        return label;
      }
  }

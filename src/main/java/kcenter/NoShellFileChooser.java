/*
 * JFileChooser that sets FileChooser.useShellFolder to false before every UI install, including
 * the one its constructor triggers.
 */
package kcenter;

import javax.swing.JFileChooser;

final class NoShellFileChooser extends JFileChooser {
    NoShellFileChooser(KCenterView view) { }

    @Override
    public final void updateUI() {
        putClientProperty("FileChooser.useShellFolder", Boolean.FALSE);
        super.updateUI();
    }
}

/*
 * File-chooser filter whose accepted type follows the view's viewerJavaRadio: .jar files when it
 * is selected, .exe files otherwise, with the description switching to the matching bundle text.
 * Both methods read the radio on every call, so toggling it changes the filter without a new
 * instance. Directories always pass so the user can browse.
 */
package kcenter;

import java.io.File;
import java.util.ResourceBundle;

import javax.swing.filechooser.FileFilter;

final class ExtensionFileFilter extends FileFilter
{
    private KCenterView view;

    ExtensionFileFilter(KCenterView view)
    {
        this.view = view;
    }

    @Override
    public final boolean accept(File f)
    {
        if (f.isDirectory())
        {
            return true;
        }

        String name = f.getName();

        Integer idx = view.viewerJavaRadio.isSelected() ? 0 : 1;

        String extension = null;

        int i = name.lastIndexOf('.');

        // Rejects names whose only dot is first or last, such as ".jar" or "viewer.", leaving
        // extension null.
        if (i > 0 && i < name.length() - 1)
        {
            extension = name.substring(i + 1).toLowerCase();
        }
        if (extension != null)
        {
            // The extension was lowercased, so "Viewer.JAR" passes.
            if (idx.equals(0) && extension.contains("jar"))
            {
                return true;
            }

            if (idx.equals(1) && extension.contains("exe"))
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public final String getDescription()
    {
        Integer idx = view.viewerJavaRadio.isSelected() ? 0 : 1;

        if (idx.equals(0))
        {
            return ResourceBundle.getBundle("kcenter/Bundle").getString("Java_Viewer_File(*.jar)");
        }
        else
        {
            return ResourceBundle.getBundle("kcenter/Bundle").getString("IPViewer_File(*.exe)");
        }
    }
}

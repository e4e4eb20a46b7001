package kcenter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Objects;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTable;

/**
 * Writes a table's model rows to a CSV file, appending when the file already exists.
 */
public final class CsvExporter {

    // Exports the contents of a table to a CSV file
    private JTable table;
    private File file;
    private String title = "";
    private JProgressBar progressBar;
    /**
     * -1 means export every row. exportRows sets a cap.
     */
    private int rowLimit = -1;
    private boolean showDialogs;
    public CsvExporter(JTable Table, String SubTitle, File File) {
        this.table = Table;
        title = SubTitle;
        file = File;
        progressBar = null;
    }

    public final void export(boolean showDialogs) {// This one will open an existing file to append the new log information.
        this.showDialogs = showDialogs;
        // Falls back to database.csv in the working directory when no file was given.
        if (file == null) { // No file chosen
            file = new File("database.csv");
        }
        writeCsv(file, table);
    }

    /**
     * Exports at most nRows rows with no dialogs.
     */
    public final void exportRows(boolean showDialogs, int nRows) {// This one will open an existing file to append the new log information.
        this.showDialogs = false;
        this.rowLimit = nRows;
        export(false);
    }

    private void writeCsv(File csvFile, JTable table) {
        FileWriter csvWriter;
        String CSVRow = "";

        // Loop through column names and add to row only if writing them out for the first time
        if (!csvFile.exists()) { // Write out column headers if this is a new file.
            // Headers are written only when the file is new, since later exports append below
            // them.
            for (int i = 0; i < table.getColumnCount(); i++) {
                CSVRow += table.getColumnName(i);
                if (i != table.getColumnCount() - 1) {
                    CSVRow += ",";
                } else {
                    CSVRow += "\n";
                }
            }
        }

        // A limit of -1, or one above the row count, becomes the row count. For example, a limit
        // of 50 on 12 rows exports 12.
        int rowCount = rowLimit;
        if (rowCount == -1 || rowCount > table.getModel().getRowCount()) {
            rowCount = table.getModel().getRowCount();
        }
        // Rows are read in model order, so sorting in the view does not change the output. Columns
        // follow the view, like the header.
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < table.getColumnCount(); j++) {
                int ModelColumnIndex = table.convertColumnIndexToModel(j);
                String ValueAt;
                if ((ValueAt = Objects.toString(table.getModel().getValueAt(i, ModelColumnIndex), null)) == null) {
                    ValueAt = "";
                }
                // Commas are removed rather than quoted, so every line keeps the same column
                // count.
                CSVRow += stripCommas(ValueAt);
                if (j != table.getColumnCount() - 1) {
                    CSVRow += ",";
                } else {
                    CSVRow += "\n";
                }
            }
        }
        try {
            // Opens in append mode. The whole text is built in memory first and written in one
            // call.
            csvWriter = new FileWriter(csvFile, true);
            try {
                csvWriter.write(CSVRow);
                csvWriter.flush();
            } finally {
                csvWriter.close();
            }
            if (showDialogs) {
                JOptionPane.showMessageDialog(table, title + " Successfully Saved To : " + file, "Log Succesfully Saved", JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (IOException e) {
            // On failure nothing is written, and the error is shown only when dialogs are enabled.
            if (showDialogs) {// This may have occurred because the file is currently open in another application.
                JOptionPane.showMessageDialog(table,
                        ResourceBundle.getBundle("kcenter/Bundle").getString("Error_Writing_File.\nFile_may_be_in_use_by_another_application.")
                        + ResourceBundle.getBundle("kcenter/Bundle").getString("\nCheck_and_try_re-exporting"),
                        ResourceBundle.getBundle("kcenter/Bundle").getString("Save_Error"),
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Removes every comma and turns null into "". For example, "1,234,5" becomes "12345".
     */
    public static String stripCommas(String StringToCheck) {
        if (StringToCheck == null) {
            return "";
        }
        for (int i = 0; i < StringToCheck.length(); i++) {
            if (StringToCheck.charAt(i) == ',') {
                StringToCheck = StringToCheck.substring(0, i) + StringToCheck.substring(i + 1, StringToCheck.length());
                // Step back so the character that shifted into position i is checked too.
                i--;
            }
        }
        return StringToCheck;
    }

    /**
     * Returns the Reports path under KCenterPath. Returns null when the folder is missing and
     * mkdir fails. Only one directory level is created.
     */
    public static String ensureReportsDir(boolean showDialog) {
        // Ensure that Reports folder is present in install directory
        String reportsDirPath = KCenterView.KCenterPath + File.separator + "Reports";
        File reportsFolder;
        if (!(reportsFolder = new File(reportsDirPath)).exists()) {
            if (!reportsFolder.mkdir()) {
                if (showDialog) {
                    JOptionPane.showMessageDialog(null, "Couldn't create Reports directory.", "Log Saving Failed", JOptionPane.ERROR_MESSAGE);
                }
                return null;
            }
        }

        return reportsDirPath;
    }

}

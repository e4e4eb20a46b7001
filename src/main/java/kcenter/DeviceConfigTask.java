/*
 * Downloads a device's configuration archive over HTTPS as a background task and stores it under
 * the DeviceConfig folder of the install path. execute updates the busy dialog and posts a form
 * whose path, parameter name and action value come from ConfigCipher for the device's product. It
 * then passes the response stream to saveConfigFile, which copies it to disk, closes both streams
 * and only then adds the record to BackupRegistry. execute returns 1 on success and -1 on any
 * failure.
 */
package kcenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class DeviceConfigTask implements BackgroundTask {

    private String description = null;
    DeviceMessage device = null;

    public DeviceConfigTask(DeviceMessage device, String description) {
        this.device = device;
        this.description = description;
    }

    // Background task
    // Procedure to backup device configuration
    @Override
    public final int execute(BusyTaskDialog busyDialog) {
        try {
            busyDialog.setMessage("Saving " + device.getServerName() + " Device Config");
            busyDialog.setProgress(0);
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
                Logger.getLogger(DiscoveryTask.class.getName()).log(Level.SEVERE, ex.toString());
            }

            // The HTTPS port is the sum of the HTTP and telnet ports the device reported in
            // discovery.
            int backupPort = device.getHttpPort() + device.getTelnetPort();
            String productName = device.getProductName();
            String upgradeConfPath = ConfigCipher.getUpgradeConfPath(productName);
            // A product with no known upgrade path fails with -1 before any connection is made.
            if (upgradeConfPath == null) {
                return -1;
            }
            HttpFormRequest upgradeConf
                    = new HttpFormRequest("https://"
                            + device.getAddress()
                            + ":"
                            + backupPort
                            + upgradeConfPath);
            upgradeConf.setProgressDialog(busyDialog);

            String formActionKey = ConfigCipher.getFormActionKey(productName);
            String backupAction = ConfigCipher.getBackupAction(productName);
            upgradeConf.setParameter(formActionKey, backupAction);
            InputStream kconfigResponse = upgradeConf.send();
            // The server's file name is only checked for null in saveConfigFile; the file on disk
            // is named by ConfigBackup instead.
            String fileName = upgradeConf.getFileName();

            ConfigCipher.getKconfigAction(productName);

            // save file
            boolean saveResponse = saveConfigFile(kconfigResponse, fileName);
            if (!saveResponse) {
                return -1;
            }
            return 1;
        } catch (Exception ex) {
            // Any exception, including network errors from send, is logged and the method falls
            // through to return -1.
            Logger.getLogger(DeviceConfigTask.class.getName()).log(Level.SEVERE, ex.toString());
        }
        return -1;
    }

    // Background task
    @Override
    public final void finish() {
    }

    private boolean saveConfigFile(InputStream configFile, String fileName) {
        FileOutputStream outStream = null;
        // A missing stream or file name counts as a failed backup, so nothing is written or
        // registered.
        if (configFile == null || fileName == null) {
            return false;
        }

        try {
            // The record created here fixes the time and the local file name, so the registry
            // entry and the file on disk share that name.
            ConfigBackup configBackup = new ConfigBackup(device);

            configBackup.description = description;
            // Save config file tar.gz

            // ensure Device Config path exists
            String dconfDirPath = KCenterView.KCenterPath + File.separator + "DeviceConfig";
            File dconfDirFile;
            // If the folder is missing and mkdir fails, an error dialog is shown and the response
            // stream is closed before returning false.
            if (!(dconfDirFile = new File(dconfDirPath)).exists()) {
                if (!dconfDirFile.mkdir()) {
                    JOptionPane.showMessageDialog(
                            null,
                            "Couldn't create DeviceConfig directory.",
                            "Device Configuration Backup Failed",
                            JOptionPane.ERROR_MESSAGE
                    );
                    configFile.close();
                    return false;
                }
            }

            String kconfigPath = dconfDirPath + File.separator + configBackup.fileName;
            File kconfigFile = new File(kconfigPath);

            outStream = new FileOutputStream(kconfigFile);
            OsDetector.copy(configFile, outStream);

            configFile.close();
            outStream.close();

            // Record the backup once the file is closed
            BackupRegistry backupRegistry = new BackupRegistry();
            // This runs only after both streams have closed without error, so a failed copy leaves
            // no registry entry.
            backupRegistry.add(configBackup);

            return true;
        } catch (IOException ex) {
            Logger.getLogger(DeviceConfigTask.class.getName()).log(Level.SEVERE, ex.toString());
            // After a failure either stream may still be open; both are closed here, and an error
            // while closing is only logged.
            try {
                if (configFile != null) {
                    configFile.close();
                }

                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException ex2) {
                Logger.getLogger(DeviceConfigTask.class.getName()).log(Level.SEVERE, ex2.toString());
            }
            return false;
        }
    }

}

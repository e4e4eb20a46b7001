/*
 * Tests the settings tabs by clicking the view's own buttons and fields and reading the results
 * back from a new ServerConfig, so each check sees what was written to pcntrcnf.xml rather than
 * the view's state. setUp gives every test a fresh home and view. The logging tests also check
 * that System.out is redirected and restored, and that LogConfig keeps writing debug/log0.txt
 * across a Debug change.
 */
package kcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import org.junit.Before;
import org.junit.Test;

/**
 * The Static Devices, RADIUS Clients, Viewer Groups and Settings tabs, through the view's own
 * handlers and pcntrcnf.xml.
 */
public class SettingsJobsTest {

    private File home;
    private KCenterView view;

    @Before
    public void setUp() throws Exception {
        home = Ui.newHome();
        view = Ui.newView();
    }

    /**
     * Uses a new ServerConfig on each call, so the list reflects the stored file.
     */
    private List staticDevices() {
        List entries = new ArrayList();
        new ServerConfig().fillStaticDevices(entries);
        return entries;
    }

    // A static device added, updated and removed, read back from a new ServerConfig; removing
    // one of two on the same host leaves the other.
    @Test
    public void staticDevicesAreAddedUpdatedAndRemoved() throws Exception {
        Ui.onEdt(() -> {
            view.staticHostField.setText("127.0.0.2");
            view.staticPortField.setText("9001");
            view.staticAddButton.doClick();
            view.staticTable.setRowSelectionInterval(0, 0);
            view.staticPortField.setText("9002");
            // Update replaces the selected entry: one entry remains, now with 9002.
            view.staticUpdateButton.doClick();
        });
        List entries = staticDevices();
        assertEquals(1, entries.size());
        assertEquals("9002", ((DeviceEntry) entries.get(0)).address);

        Ui.onEdt(() -> {
            view.staticPortField.setText("9003");
            view.staticAddButton.doClick();
            // A second entry on the same host, 9003, is added at row 1 and then removed, leaving
            // the 9002 one.
            view.staticTable.setRowSelectionInterval(1, 1);
            view.staticRemoveButton.doClick();
        });
        entries = staticDevices();
        assertEquals(1, entries.size());
        assertEquals("9002", ((DeviceEntry) entries.get(0)).address);

        Ui.onEdt(() -> {
            view.staticTable.setRowSelectionInterval(0, 0);
            view.staticRemoveButton.doClick();
        });
        assertEquals(0, staticDevices().size());

        Ui.later(() -> {
            view.staticPortField.setText("port");
            // A port of port is refused with a message, and nothing is stored.
            view.staticAddButton.doClick();
        });
        assertEquals(KCenterView.text("Enter_host_and_port"), Ui.answer());
        assertEquals(0, staticDevices().size());
    }

    // The secret is stored encrypted and read back in clear, also after the main
    // password changed; a wrong old password is refused.
    @Test
    public void radiusSecretSurvivesMainPasswordChange() throws Exception {
        new ServerConfig().setHashedValue("MainPassword", "first");
        Ui.onEdt(() -> {
            view.radiusDeviceField.setText("10.1.1.1");
            view.radiusPortField.setText("1812");
            view.radiusSecretField.setText("s3cret");
            view.radiusAddButton.doClick();
        });
        String stored = new String(Files.readAllBytes(new File(home, "pcntrcnf.xml").toPath()));
        assertTrue(stored.contains("<Device>10.1.1.1</Device>"));
        // The file holds the device address in clear but not the secret.
        assertFalse(stored.contains("s3cret"));
        assertEquals(1, view.radiusTable.getRowCount());

        Ui.later(() -> {
            view.oldPasswordField.setText("wrong");
            view.newPasswordField.setText("second");
            view.confirmPasswordField.setText("second");
            // New and confirm both say second, but the old password is wrong.
            view.changePasswordButton.doClick();
        });
        assertEquals(KCenterView.text("Wrong_password"), Ui.answer());
        Ui.later(() -> {
            view.oldPasswordField.setText("first");
            view.confirmPasswordField.setText("other");
            // The old password is now right and the new field still holds second, but confirm says
            // other.
            view.changePasswordButton.doClick();
        });
        assertEquals(KCenterView.text("Passwords_differ"), Ui.answer());
        // Neither refusal changed the stored main password.
        assertTrue(new ServerConfig().matchesHashedValue("MainPassword", "first"));

        Ui.later(() -> {
            view.confirmPasswordField.setText("second");
            view.changePasswordButton.doClick();
        });
        assertEquals(KCenterView.text("Password_changed"), Ui.answer());
        ServerConfig config = new ServerConfig();
        assertTrue(config.matchesHashedValue("MainPassword", "second"));
        // After the change the secret still reads back as s3cret.
        assertEquals("s3cret", ((RadiusClient) config.getRadiusClients().get(0)).secret);
    }

    // A group saved from the checked devices, shown checked again, then removed.
    @Test
    public void viewerGroupIsSavedShownAndRemoved() throws Exception {
        List found = Arrays.asList(Ui.device("desk", "127.0.0.2", 443), Ui.device("server", "127.0.0.3", 443));
        Ui.onEdt(() -> {
            view.finishDeviceDetection(found);
            view.tabs.setSelectedIndex(3);
            ((CheckItem) view.groupList.getModel().getElementAt(1)).setSelected(true);
            view.groupNameField.setText("racks");
            view.groupSaveButton.doClick();
        });
        ViewerGroup group = new ServerConfig().getViewerGroup("racks");
        assertEquals(1, group.devices.size());
        // Only the checked device is saved as a member.
        assertEquals("127.0.0.3", ((GroupMember) group.devices.get(0)).host);

        Ui.onEdt(() -> {
            view.tabs.setSelectedIndex(0);
            // Leaving and re-entering tab 3 reloads the group combo and the check marks from the
            // stored group.
            view.tabs.setSelectedIndex(3);
        });
        assertEquals("racks", view.groupCombo.getSelectedItem());
        assertFalse(((CheckItem) view.groupList.getModel().getElementAt(0)).isSelected());
        assertTrue(((CheckItem) view.groupList.getModel().getElementAt(1)).isSelected());

        Ui.onEdt(() -> view.groupRemoveButton.doClick());
        // Removing the selected group leaves no group names stored.
        assertEquals(0, new ServerConfig().getViewerGroupNames().size());
    }

    // The viewer type is stored and the file filter takes only that type's files.
    @Test
    public void viewerTypeChoosesFilterAndPath() throws Exception {
        // The filter is bound to the view and follows its current viewer type.
        ExtensionFileFilter filter = new ExtensionFileFilter(view);
        Ui.onEdt(() -> view.viewerWindowsRadio.doClick());
        // The Windows choice is stored as 1, and the Java one below as 0.
        assertEquals(1, new ServerConfig().getInt("ViewerType"));
        assertTrue(filter.accept(new File("viewer.exe")));
        assertFalse(filter.accept(new File("viewer.jar")));

        Ui.onEdt(() -> {
            view.viewerPathField.setText("/opt/viewer.exe");
            // postActionEvent fires the field's action listeners as Enter would, storing the path
            // for the Windows type.
            view.viewerPathField.postActionEvent();
            view.viewerJavaRadio.doClick();
        });
        ServerConfig config = new ServerConfig();
        assertEquals(0, config.getInt("ViewerType"));
        assertEquals("/opt/viewer.exe", config.getString("ViewerPathWindows"));
        // The field shows the Java path after the switch, and none was set in this test.
        assertEquals("", view.viewerPathField.getText());
        // The extension check ignores case, so Viewer.JAR passes.
        assertTrue(filter.accept(new File("Viewer.JAR")));
        assertFalse(filter.accept(new File("viewer.exe")));
    }

    // File logging sends what the program prints to debug/log0.txt; off restores the console.
    @Test
    public void fileLoggingCapturesPrintedLines() throws Exception {
        // Kept to check that turning file logging off puts back this same stream.
        PrintStream console = System.out;
        Ui.onEdt(() -> {
            view.debugLoggingBox.doClick();
            // Debug logging goes on first, then file logging.
            view.fileLoggingBox.doClick();
        });
        System.out.println("printed while logging to a file");
        Ui.onEdt(() -> view.fileLoggingBox.doClick());
        assertSame(console, System.out);
        ServerConfig config = new ServerConfig();
        assertTrue(config.getBoolean("DebugLogging"));
        assertFalse(config.getBoolean("FileLogging"));
        // The printed line must reach the log file, and the test waits for it since it may be
        // written later.
        Ui.waitFor(new File(home, "debug/log0.txt"), "printed while logging to a file");
    }

    // A Debug change while File logging stays on keeps the file log open.
    @Test
    public void fileLoggingSurvivesDebugChange() throws Exception {
        // configure takes the Debug flag first and the File flag second, so Debug goes on, off and
        // on again while File stays on.
        LogConfig logConfig = new LogConfig(home.getPath());
        try {
            logConfig.configure(true, true);
            logConfig.configure(false, true);
            logConfig.configure(true, true);
            Logger.getLogger("detection").info("logged after the Debug change");
            Ui.waitFor(new File(home, "debug/log0.txt"), "logged after the Debug change");
        } finally {
            // Both flags are turned off at the end so the file log does not stay open for later
            // tests.
            logConfig.configure(false, false);
        }
    }
}

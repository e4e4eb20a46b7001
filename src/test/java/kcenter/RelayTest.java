package kcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.DeviceStandIn;

/**
 * The viewer and the web page through the TLS relay, with each action's authorization (J3, J4,
 * J14), against the device, viewer and browser stand-ins.
 */
public class RelayTest {

    private DeviceStandIn device;
    private KCenterView view;

    @Before
    public void setUp() throws Exception {
        Ui.newHome();
        device = new DeviceStandIn("127.0.0.2", new int[] {9021}, "KVM-IP4", "kvm-web",
                "00:11:22:33:44:21", 9453, 23, "admin:main", null);
        device.start();
        new ServerConfig().setHashedValue("MainPassword", "main");
        view = Ui.newView();
        Ui.onEdt(() -> {
            try {
                view.finishDeviceDetection(Collections.singletonList(Ui.device("kvm-web", "127.0.0.2", 9453)));
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
            view.deviceTable.setRowSelectionInterval(0, 0);
        });
    }

    @After
    public void tearDown() {
        device.stop();
    }

    private void authorize(String action, boolean dedicated, String password) throws Exception {
        Ui.onEdt(() -> {
            view.actionCombo.setSelectedItem(action);
            view.setAuthorizationBox.setSelected(true);
            view.dedicatedPasswordBox.setSelected(dedicated);
            view.userNameField.setText("admin");
            view.authPasswordField.setText(password);
            view.authSaveButton.doClick();
        });
    }

    private static File log(String variable) {
        File log = new File(System.getenv(variable));
        log.delete();
        return log;
    }

    // J3: the Java viewer gets the device's page for the authorized user; a wrong dedicated
    // password gets the device's 401.
    @Test
    public void viewerConnectsThroughRelay() throws Exception {
        new ServerConfig().setString("ViewerPathJava", new File("target/kcenter-1.0-viewer.jar").getAbsolutePath());
        authorize("Viewer", true, "main");
        File log = log("VIEWER_LOG");
        Ui.onEdt(() -> view.connectButton.doClick());
        Ui.waitFor(log, "Signed in as admin");

        authorize("Viewer", true, "wrong");
        log = log("VIEWER_LOG");
        Ui.onEdt(() -> view.connectButton.doClick());
        Ui.waitFor(log, " 401 ");
    }

    // J4 and J14: the web page opens in the browser after the main password; a wrong one stops it.
    @Test
    public void webPageAsksForMainPassword() throws Exception {
        authorize("WebPage", false, "");
        File log = log("BROWSER_LOG");
        Ui.later(() -> view.webPageButton.doClick());
        Ui.answer("main", false);
        String page = Ui.waitFor(log, "Signed in as admin");
        assertTrue(page.startsWith("http://127.0.0.1:"));

        Ui.later(() -> view.webPageButton.doClick());
        Ui.answer("bad", false);
        assertEquals(KCenterView.text("Wrong_password"), Ui.answer());
    }

    // J14: an authorization is stored encrypted and loaded back into the fields.
    @Test
    public void authorizationIsStoredAndLoaded() throws Exception {
        authorize("Viewer", true, "secret");
        ActionAuthorization stored = new ServerConfig().getActionAuthorization("Viewer");
        ConfigCipher cipher = new ConfigCipher();
        assertTrue(stored.setAuthorization && stored.useDedicatedPassword);
        assertEquals("secret", cipher.decrypt(stored.dedicatedPassword));
        assertEquals("admin:secret", cipher.decrypt(stored.credentials));

        KCenterView other = Ui.newView();
        Ui.onEdt(() -> {
            other.actionCombo.setSelectedItem("WebPage");
            other.actionCombo.setSelectedItem("Viewer");
        });
        assertTrue(other.dedicatedPasswordBox.isSelected() && other.authPasswordField.isEnabled());
        assertEquals("admin", other.userNameField.getText());
        assertEquals("secret", new String(other.authPasswordField.getPassword()));
    }
}

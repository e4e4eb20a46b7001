package kcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.DeviceStandIn;

/**
 * The viewer and the web page through the TLS relay, with each action's authorization, against the
 * device, viewer and browser stand-ins.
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
        // The WebPage test answers the password dialog with this same value.
        new ServerConfig().setHashedValue("MainPassword", "main");
        view = Ui.newView();
        Ui.onEdt(() -> {
            try {
                view.finishDeviceDetection(Collections.singletonList(Ui.device("kvm-web", "127.0.0.2", 9453)));
            } catch (Exception ex) {
                // A failure in detection surfaces as an unchecked exception, so setUp fails.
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
            // Save stores what the fields hold at the click, for the action picked in the combo.
            view.setAuthorizationBox.setSelected(true);
            view.dedicatedPasswordBox.setSelected(dedicated);
            view.userNameField.setText("admin");
            view.authPasswordField.setText(password);
            view.authSaveButton.doClick();
        });
    }

    private static File log(String variable) {
        File log = new File(System.getenv(variable));
        // Deleted so that the wait that follows sees only lines written after this point.
        log.delete();
        return log;
    }

    // The Java viewer gets the device's page for the authorized user; a wrong dedicated
    // password gets the device's 401.
    @Test
    public void viewerConnectsThroughRelay() throws Exception {
        new ServerConfig().setString("ViewerPathJava", new File("target/kcenter-1.0-viewer.jar").getAbsolutePath());
        authorize("Viewer", true, "main");
        File log = log("VIEWER_LOG");
        Ui.onEdt(() -> view.connectButton.doClick());
        // Waits until the viewer's log shows the device page signed in as admin.
        Ui.waitFor(log, "Signed in as admin");

        authorize("Viewer", true, "wrong");
        log = log("VIEWER_LOG");
        Ui.onEdt(() -> view.connectButton.doClick());
        // With the wrong dedicated password, the device's 401 status shows in the log.
        Ui.waitFor(log, " 401 ");
    }

    // The web page opens in the browser after the main password; a wrong one stops it.
    @Test
    public void webPageAsksForMainPassword() throws Exception {
        authorize("WebPage", false, "");
        File log = log("BROWSER_LOG");
        Ui.later(() -> view.webPageButton.doClick());
        // No dedicated password is set for WebPage, so the main password is asked for and answered
        // here.
        Ui.answer("main", false);
        String page = Ui.waitFor(log, "Signed in as admin");
        // The browser gets a plain http address on the loopback, not the device's own address.
        assertTrue(page.startsWith("http://127.0.0.1:"));

        Ui.later(() -> view.webPageButton.doClick());
        Ui.answer("bad", false);
        assertEquals(KCenterView.text("Wrong_password"), Ui.answer());
    }

    // An authorization is stored encrypted and loaded back into the fields.
    @Test
    public void authorizationIsStoredAndLoaded() throws Exception {
        authorize("Viewer", true, "secret");
        ActionAuthorization stored = new ServerConfig().getActionAuthorization("Viewer");
        ConfigCipher cipher = new ConfigCipher();
        assertTrue(stored.setAuthorization && stored.useDedicatedPassword);
        assertEquals("secret", cipher.decrypt(stored.dedicatedPassword));
        // Credentials are the user name and password joined by a colon, so admin and secret give
        // admin:secret.
        assertEquals("admin:secret", cipher.decrypt(stored.credentials));

        KCenterView other = Ui.newView();
        Ui.onEdt(() -> {
            other.actionCombo.setSelectedItem("WebPage");
            // Selecting another action and then Viewer again loads the stored authorization into
            // this new view's fields.
            other.actionCombo.setSelectedItem("Viewer");
        });
        assertTrue(other.dedicatedPasswordBox.isSelected() && other.authPasswordField.isEnabled());
        assertEquals("admin", other.userNameField.getText());
        assertEquals("secret", new String(other.authPasswordField.getPassword()));
    }

    /** Reads one response: its status line, then its body by Content-Length. */
    private static String response(InputStream in) throws Exception {
        StringBuilder head = new StringBuilder();
        // Reads one byte at a time until the blank line, so no byte of the body is taken early.
        for (int c; !head.toString().endsWith("\r\n\r\n") && (c = in.read()) != -1; ) {
            head.append((char) c);
        }
        Matcher length = Pattern.compile("(?i)content-length: *(\\d+)").matcher(head);
        // With no Content-Length the body is empty.
        byte[] body = new byte[length.find() ? Integer.parseInt(length.group(1)) : 0];
        new DataInputStream(in).readFully(body);
        return head.substring(0, head.indexOf("\r\n")) + new String(body, StandardCharsets.UTF_8);
    }

    // A client that comes while the device is down is closed, and the relay serves the
    // next one; every request on a kept-alive connection through the relay is signed in, and a
    // request's body passes unchanged.
    @Test
    public void relaySignsInEveryRequestOfConnection() throws Exception {
        int localPort;
        // Binds port 0 to get a free port number, then closes it so the relay can take it.
        try (ServerSocket free = new ServerSocket(0)) {
            localPort = free.getLocalPort();
        }
        String credentials = new ConfigCipher().encrypt("admin:main");
        assertTrue(new SslRelayServer("127.0.0.2", 9453, localPort, credentials).startListening());
        device.stop();
        try (Socket early = new Socket("127.0.0.1", localPort)) {
            early.setSoTimeout(5000);
            // With the device stopped, the relay closes the client's connection, and read returns
            // -1 within the 5 second timeout.
            assertEquals(-1, early.getInputStream().read());
        }
        device.start();
        try (Socket socket = new Socket("127.0.0.1", localPort)) {
            OutputStream out = socket.getOutputStream();
            InputStream in = socket.getInputStream();
            // Three requests go over one connection; the POST body name=kvm is eight bytes,
            // matching its Content-Length.
            String[] requests = {"GET / HTTP/1.1\r\nHost: kvm\r\n\r\n",
                "POST /form HTTP/1.1\r\nHost: kvm\r\nContent-Length: 8\r\n\r\nname=kvm",
                "GET /x HTTP/1.1\r\nHost: kvm\r\n\r\n"};
            for (String request : requests) {
                // ISO-8859-1 writes one byte per character.
                out.write(request.getBytes(StandardCharsets.ISO_8859_1));
                String answer = response(in);
                assertTrue(answer, answer.startsWith("HTTP/1.1 200") && answer.contains("Signed in as admin"));
            }
        }
    }
}

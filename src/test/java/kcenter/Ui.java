package kcenter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Test helpers: a fresh home folder, work on the event thread, and answers to the program's
 * option panes, so that no test waits on a modal dialog.
 */
final class Ui {

    private Ui() {
    }

    /**
     * Points the program at a new, empty home folder and keeps broadcasts on this machine.
     */
    static File newHome() throws Exception {
        System.setProperty("kcenter.broadcast", "127.0.0.2");
        File home = Files.createTempDirectory("kcenter").toFile();
        KCenterView.KCenterPath = home.getPath();
        return home;
    }

    static KCenterView newView() throws Exception {
        KCenterView[] view = new KCenterView[1];
        SwingUtilities.invokeAndWait(() -> view[0] = new KCenterView());
        return view[0];
    }

    static void onEdt(Runnable work) throws Exception {
        SwingUtilities.invokeAndWait(work);
    }

    /**
     * Starts work on the event thread without waiting, for work that opens an option pane.
     */
    static void later(Runnable work) {
        SwingUtilities.invokeLater(work);
    }

    /**
     * Waits for the next option pane, types input into its field when given, presses its first
     * button (OK) or, with cancel, its last, and returns its message.
     */
    static String answer(String input, boolean cancel) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    JOptionPane pane = find(window, JOptionPane.class);
                    if (pane != null) {
                        Object[] message = new Object[1];
                        onEdt(() -> {
                            message[0] = pane.getMessage();
                            JTextField field = find(pane, JTextField.class);
                            if (input != null && field != null) {
                                field.setText(input);
                            }
                            java.util.List<JButton> buttons = all(pane, JButton.class, new java.util.ArrayList<>());
                            buttons.get(cancel ? buttons.size() - 1 : 0).doClick();
                        });
                        return String.valueOf(message[0]);
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog appeared");
    }

    static String answer() throws Exception {
        return answer(null, false);
    }

    static <T> T find(Container container, Class<T> type) {
        java.util.List<T> found = all(container, type, new java.util.ArrayList<>());
        return found.isEmpty() ? null : found.get(0);
    }

    private static <T> java.util.List<T> all(Container container, Class<T> type, java.util.List<T> found) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                all((Container) component, type, found);
            }
        }
        return found;
    }

    /**
     * A device as a discovery reply describes it.
     */
    static DeviceMessage device(String name, String address, int httpPort) throws Exception {
        DeviceMessage device = new DeviceMessage(new byte[256]);
        DeviceState state = new DeviceState();
        state.address = java.net.InetAddress.getByName(address);
        device.setDeviceState(state);
        device.setServerName(name);
        device.setProductName("KVM-IP4");
        device.setMacAddress(String.format("00:11:22:33:44:%02X", name.length()));
        device.setHttpPort(httpPort);
        return device;
    }

    /**
     * Waits until the file exists and holds the text.
     */
    static String waitFor(File file, String text) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        String content = "";
        while (System.currentTimeMillis() < end) {
            content = file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
            if (content.contains(text)) {
                return content;
            }
            Thread.sleep(100);
        }
        throw new AssertionError(file + " never held " + text + ": " + content);
    }
}

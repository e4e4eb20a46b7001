package kcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.JTableHeader;

import org.junit.Test;

import stubs.DeviceStandIn;

/**
 * Detecting devices, their properties, the exported list and sorting.
 */
public class DetectionTest {

    // A static device and one found by the broadcast are listed once each, and
    // Properties shows what the device reported.
    @Test
    public void detectsStaticAndBroadcastDevices() throws Exception {
        Ui.newHome();
        DeviceStandIn one = new DeviceStandIn("127.0.0.2", new int[] {9001}, "KVM-IP4", "kvm-one",
                "00:11:22:33:44:01", 9443, 23, "admin:secret", null);
        // kvm-two listens on 8080, the same port the broadcast responder below binds.
        DeviceStandIn two = new DeviceStandIn("127.0.0.2", new int[] {8080}, "KVM-IP4", "kvm-two",
                "00:11:22:33:44:02", 9444, 24, "admin:secret", null);
        one.start();
        two.start();
        try {
            ServerConfig config = new ServerConfig();
            config.addStaticDevice(new DeviceEntry("127.0.0.2", "9001", false, "1813", ""));
            // kvm-two answers this static query and the broadcast too.
            config.addStaticDevice(new DeviceEntry("127.0.0.2", "8080", false, "1813", ""));
            KCenterView view = Ui.newView();
            Ui.onEdt(() -> view.detectButton.doClick());

            // Two rows, not three: kvm-two is found twice yet listed once.
            assertEquals(2, view.deviceTable.getRowCount());
            List names = Arrays.asList(view.deviceTable.getValueAt(0, 0), view.deviceTable.getValueAt(1, 0));
            assertTrue(names.contains("kvm-one") && names.contains("kvm-two"));
            assertEquals("127.0.0.2", view.deviceTable.getValueAt(0, 1));

            Ui.later(() -> {
                view.deviceTable.setRowSelectionInterval(0, 0);
                // Properties acts on the selected row, and its message is read back through
                // Ui.answer.
                view.propertiesButton.doClick();
            });
            String properties = Ui.answer();
            DeviceMessage device = view.deviceModel.getDevice(0);
            assertTrue(properties.contains(device.getServerName()));
            assertTrue(properties.contains(device.getMacAddress()));
            assertTrue(properties.contains("KVM-IP4"));
            // The text must hold the name, the MAC, the product and an HTTP port line for the
            // device at model row 0.
            assertTrue(properties.contains("HTTP port: " + device.getHttpPort()));
        } finally {
            one.stop();
            two.stop();
        }
    }

    // With nothing found, a detection the user asked for says so.
    @Test
    public void saysWhenNothingIsFound() throws Exception {
        Ui.newHome();
        KCenterView view = Ui.newView();
        Ui.later(() -> view.detectItem.doClick());
        assertEquals(KCenterView.text("No_devices_found"), Ui.answer());
        // An empty detection leaves the table with no rows.
        assertEquals(0, view.deviceTable.getRowCount());
    }

    private static DeviceMessage reply(int size, String id, int command, String mac) {
        // The message starts as size zero bytes and only the id, command, MAC and sequence 7 are
        // set, so 100 gives a short reply and 256 a full one.
        DeviceMessage reply = new DeviceMessage(new byte[size]);
        reply.setDeviceId(id);
        reply.setCommand(command);
        reply.setMacAddress(mac);
        reply.setSequence(7);
        return reply;
    }

    /**
     * Answers every request on 127.0.0.2:port with the replies; an empty id is replaced by the
     * request's own.
     */
    private static DatagramSocket responder(int port, DeviceMessage... replies) throws IOException {
        // The socket is created unbound so that address reuse can be set before bind, which lets
        // each test bind the same port again soon after the last one closed it.
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress("127.0.0.2", port));
        new Thread(() -> {
            try {
                // Loops until the test closes the socket; that makes receive throw and ends the
                // thread.
                while (true) {
                    DatagramPacket request = new DatagramPacket(new byte[256], 256);
                    socket.receive(request);
                    String id = new DeviceMessage(request.getData()).getDeviceId();
                    for (DeviceMessage reply : replies) {
                        // The reply objects are shared, so the first request's id is written into
                        // them and kept for later requests.
                        if (reply.getDeviceId().isEmpty()) {
                            reply.setDeviceId(id);
                        }
                        // Every reply goes, in the given order, to the address the request came
                        // from.
                        socket.send(new DatagramPacket(reply.getMessage(), reply.getMessage().length,
                                request.getSocketAddress()));
                    }
                }
            } catch (IOException closed) {
                // The test is over.
            }
        }).start();
        return socket;
    }

    // DiscoveryTask keeps only full replies of its own id with command 3; a static reply records
    // the queried address, a broadcast reply sets 0x4000 in the sequence.
    @Test
    public void discoveryKeepsOnlyValidReplies() throws Exception {
        Ui.newHome();
        new ServerConfig().addStaticDevice(new DeviceEntry("127.0.0.2", "9005", false, "1813", ""));
        // Of the four static replies only the last is valid: the first is 100 bytes, the second
        // has another id and the third has command 5.
        DatagramSocket statics = responder(9005, reply(100, "", 3, "00:00:00:00:00:01"),
                reply(256, "OTHER", 3, "00:00:00:00:00:02"), reply(256, "", 5, "00:00:00:00:00:03"),
                reply(256, "", 3, "00:00:00:00:00:04"));
        DatagramSocket broadcast = responder(8080, reply(256, "", 3, "00:00:00:00:00:05"));
        try {
            KCenterView view = Ui.newView();
            Ui.onEdt(() -> view.doDetectDevices(true));
            // Two devices: MAC 04 from the static query, then MAC 05 from the broadcast.
            assertEquals(2, view.devices.size());
            DeviceMessage fromStatic = (DeviceMessage) view.devices.get(0);
            DeviceMessage fromBroadcast = (DeviceMessage) view.devices.get(1);
            assertEquals("00:00:00:00:00:04", fromStatic.getMacAddress());
            assertEquals(7, fromStatic.getSequence());
            // The static reply's message now holds the queried address as ASCII text.
            assertTrue(new String(fromStatic.getMessage(), StandardCharsets.US_ASCII).contains("127.0.0.2"));
            assertEquals("00:00:00:00:00:05", fromBroadcast.getMacAddress());
            // 7 | 0x4000 is 0x4007, that is 16391, while the static reply keeps plain 7.
            assertEquals(7 | 0x4000, fromBroadcast.getSequence());
        } finally {
            statics.close();
            broadcast.close();
        }
    }

    // Each export appends a line per device; the header is written once.
    @Test
    public void exportAppendsDevicesUnderOneHeader() throws Exception {
        File home = Ui.newHome();
        KCenterView view = Ui.newView();
        List found = Arrays.asList(Ui.device("kvm-one", "127.0.0.2", 443), Ui.device("kvm-two", "127.0.0.3", 443));
        Ui.onEdt(() -> view.finishDeviceDetection(found));
        // The button and the menu item are both pressed, each followed by Ui.answer for its
        // message.
        Ui.later(() -> view.exportButton.doClick());
        Ui.answer();
        Ui.later(() -> view.exportItem.doClick());
        Ui.answer();
        List lines = Files.readAllLines(new File(home, "Reports/DeviceList.csv").toPath());
        // Five lines: the header once, then both devices after each of the two exports.
        assertEquals(Arrays.asList("Device Name,Computer Name", "kvm-one,127.0.0.2", "kvm-two,127.0.0.3",
                "kvm-one,127.0.0.2", "kvm-two,127.0.0.3"), lines);
    }

    // A header click sorts, a second reverses, and view rows map back to their devices.
    @Test
    public void headerClickSortsAndMapsRowsBack() throws Exception {
        Ui.newHome();
        KCenterView view = Ui.newView();
        List found = Arrays.asList(Ui.device("beta", "127.0.0.3", 443), Ui.device("alpha", "127.0.0.4", 443),
                Ui.device("gamma", "127.0.0.2", 443));
        JTableHeader header = view.deviceTable.getTableHeader();
        // A single left click at 5,5 on the header, which falls in column 0, the name column.
        Runnable click = () -> header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
        Ui.onEdt(() -> {
            view.finishDeviceDetection(found);
            click.run();
        });
        // Ascending by name gives alpha, beta, gamma.
        assertEquals("alpha", view.deviceTable.getValueAt(0, 0));
        assertEquals("alpha", view.deviceModel.getDevice(0).getServerName());
        assertEquals("127.0.0.4", view.deviceModel.getDevice(0).getAddress());
        // Row 0 maps back to key 1, alpha's index in the found list.
        assertEquals(1, view.deviceModel.getRowKey(0));
        Ui.onEdt(click);
        assertEquals("gamma", view.deviceModel.getDevice(0).getServerName());
        // After the second click gamma is first and no longer last.
        assertFalse("gamma".equals(view.deviceModel.getDevice(2).getServerName()));
    }
}

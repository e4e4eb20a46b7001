package kcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.zip.GZIPInputStream;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

import stubs.DeviceStandIn;

/**
 * Backing up a device's configuration.
 */
public class BackupTest {

    // Backup saves what the device sent as DeviceConfig/bconf-<mac>-<millis>.tgz and records
    // it with its description.
    @Test
    public void backupIsSavedAndRecorded() throws Exception {
        File home = Ui.newHome();
        DeviceStandIn standIn = new DeviceStandIn("127.0.0.2", new int[] {9031}, "KVM-IP4", "kvm-backup",
                "00:11:22:33:44:31", 9463, 23, "admin:secret", null);
        standIn.start();
        try {
            DeviceMessage device = Ui.device("kvm-backup", "127.0.0.2", 9463);
            device.setTelnetPort(23);
            KCenterView view = Ui.newView();
            Ui.onEdt(() -> {
                view.finishDeviceDetection(Collections.singletonList(device));
                // Backup acts on the selected row, so row 0 is selected before the menu item is
                // clicked.
                view.deviceTable.setRowSelectionInterval(0, 0);
            });
            // The click goes through Ui.later, as every step followed by Ui.answer does; the first
            // answer supplies the description that is checked in backups.xml below.
            Ui.later(() -> view.backupItem.doClick());
            Ui.answer("before the upgrade", false);
            assertEquals(KCenterView.text("Backup_saved"), Ui.answer());

            File[] saved = new File(home, "DeviceConfig").listFiles((dir, name) -> name.endsWith(".tgz"));
            assertEquals(1, saved.length);
            // String.format of 10 with %02X yields 0A, so the name must read bconf-00112233440A, a
            // dash, one or more digits and .tgz.
            assertTrue(saved[0].getName().matches("bconf-0011223344" + String.format("%02X", 10) + "-\\d+\\.tgz"));
            try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(saved[0]))) {
                assertEquals(standIn.getSettingsText(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            Element backup = (Element) new SAXBuilder().build(new File(home, "DeviceConfig/backups.xml"))
                    .getRootElement().getChildren().get(0);
            assertEquals(saved[0].getName(), backup.getChildText("FileName"));
            assertEquals("before the upgrade", backup.getChildText("Description"));
        } finally {
            standIn.stop();
        }
    }

    // A product the program does not know, or a reply without a file name, gives -1 and no file.
    @Test
    public void unknownProductOrNamelessReplyFails() throws Exception {
        File home = Ui.newHome();
        DeviceMessage device = Ui.device("kvm-other", "127.0.0.2", 9473);
        device.setTelnetPort(23);
        device.setProductName("UNKNOWN-1");
        assertEquals(-1, new DeviceConfigTask(device, "none").execute(new BusyTaskDialog(null, "backup")));

        DeviceStandIn keys = new DeviceStandIn("127.0.0.2", new int[0], "KVM-IP4", "keys", "00:00:00:00:00:00",
                0, 0, "", null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.2", 9496), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(keys.makeSslContext()));
        server.createContext("/", exchange -> {
            // Every path gets status 200 with a four-byte body and no header naming a file.
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("data".getBytes(StandardCharsets.US_ASCII));
            exchange.close();
        });
        server.start();
        try {
            device.setProductName("KVM-IP4");
            assertEquals(-1, new DeviceConfigTask(device, "none").execute(new BusyTaskDialog(null, "backup")));
            // A failed backup leaves no DeviceConfig folder in the fresh home.
            assertFalse(new File(home, "DeviceConfig").exists());
        } finally {
            server.stop(0);
            keys.stop();
        }
    }
}

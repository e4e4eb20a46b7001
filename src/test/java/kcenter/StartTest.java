/*
 * Runs the program's real entry point against a temporary user home, then checks the configuration
 * file and the showing main window that it leaves behind.
 */
package kcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

public class StartTest {

    // The program's own start makes its home folder, a valid pcntrcnf.xml and the window.
    @Test
    public void startCreatesHomeConfigAndWindow() throws Exception {
        File userHome = Files.createTempDirectory("user").toFile();
        // Set before main runs, so the KCenter folder is made under the temporary directory
        // instead of the real user home.
        System.setProperty("user.home", userHome.getPath());
        // A loopback address, the same value Ui.newHome sets for the other tests.
        System.setProperty("kcenter.broadcast", "127.0.0.2");

        KCenterView.main(new String[0]);

        File home = new File(userHome, "KCenter");
        assertTrue(home.isDirectory());
        Document config = new SAXBuilder().build(new File(home, "pcntrcnf.xml"));
        assertEquals("IPDeviceConfig", config.getRootElement().getName());
        assertEquals(64, config.getRootElement().getChildText("MainPassword").length());

        KCenterView view = null;
        // Frame.getFrames returns every frame this application made, hidden ones included, so only
        // a showing KCenterView is taken.
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof KCenterView && frame.isShowing()) {
                view = (KCenterView) frame;
            }
        }
        assertNotNull(view);
        assertTrue(view.isAncestorOf(view.deviceTable));
        assertEquals("Device Name", view.deviceTable.getColumnName(0));
        // Disposed on the event thread, so the window does not stay open into later tests.
        Ui.onEdt(view::dispose);
    }
}

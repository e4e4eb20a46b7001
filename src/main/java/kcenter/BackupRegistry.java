/*
 * Keeps a list of configuration backups in an XML file with a DeviceBackups root. Each add reads
 * the whole file through read, appends one Backup element built from a ConfigBackup, and writes
 * the whole document back through save, so the file is rewritten on every call. read falls back to
 * an empty document when the file is missing, cannot be parsed or has another root, and save
 * creates the folder before writing.
 */
package kcenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * The list of configuration backups, kept in DeviceConfig/backups.xml.
 */
public class BackupRegistry {

    private final File registryFile;

    public BackupRegistry() {
        // The path is built from KCenterView.KCenterPath once, when the registry is created.
        registryFile = new File(KCenterView.KCenterPath + File.separator + "DeviceConfig", "backups.xml");
    }

    /**
     * Appends one Backup element. A missing or unreadable file starts a new list.
     */
    public final void add(ConfigBackup backup) {
        Document document = read();

        Element entry = new Element("Backup");
        entry.addContent(textElement("Product", backup.product));
        // The time is stored as its decimal long value.
        entry.addContent(textElement("Time", Long.toString(backup.time)));
        entry.addContent(textElement("DeviceName", backup.deviceName));
        entry.addContent(textElement("MacAddress", backup.macAddress));
        entry.addContent(textElement("FileName", backup.fileName));
        entry.addContent(textElement("Description", backup.description));
        document.getRootElement().addContent(entry);

        save(document);
    }

    private Document read() {
        if (registryFile.exists()) {
            SAXBuilder builder = ServerConfig.newBuilder();
            try {
                Document document = builder.build(registryFile);
                Element root = document.getRootElement();
                // A file with any other root is treated as missing, so the next save replaces its
                // content.
                if (root != null && root.getName().contentEquals("DeviceBackups")) {
                    return document;
                }
            } catch (JDOMException ex) {
                Logger.getLogger(BackupRegistry.class.getName()).log(Level.WARNING, ex.toString());
            } catch (IOException ex) {
                Logger.getLogger(BackupRegistry.class.getName()).log(Level.WARNING, ex.toString());
            }
        }
        return new Document(new Element("DeviceBackups"));
    }

    private void save(Document document) {
        File dir = registryFile.getParentFile();
        // If the folder can't be made, nothing is written and the new entry is lost after the
        // warning.
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.getLogger(BackupRegistry.class.getName()).log(Level.WARNING, "Couldn't create " + dir);
            return;
        }
        XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
        FileOutputStream fos = null;
        try {
            // Opening the stream truncates the existing file before the pretty-printed document is
            // written.
            fos = new FileOutputStream(registryFile);
            outputter.output(document, fos);
        } catch (IOException ex) {
            Logger.getLogger(BackupRegistry.class.getName()).log(Level.WARNING, ex.toString());
        } finally {
            if (fos != null) {
                try {
                    // Closing happens in finally so the file handle is released even when output
                    // fails.
                    fos.close();
                } catch (IOException ex) {
                    Logger.getLogger(BackupRegistry.class.getName()).log(Level.WARNING, ex.toString());
                }
            }
        }
    }

    // A null value is written as an empty element.
    private static Element textElement(String name, String text) {
        Element element = new Element(name);
        element.setText(text == null ? "" : text);
        return element;
    }
}

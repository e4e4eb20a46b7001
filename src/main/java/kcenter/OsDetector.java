package kcenter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public final class OsDetector {

    private OsDetector() {
    }

    /**
     * The operating system named by the os.name property.
     */
    public static OsType getOsType() {
        String osName = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (osName.startsWith("windows")) {
            return OsType.osWindows;
        } else if (osName.startsWith("mac") || osName.contains("darwin")) {
            return OsType.OsMAC;
        }
        return OsType.osOther;
    }

    /**
     * Copies until the end of in. Neither stream is closed.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        out.flush();
    }
}

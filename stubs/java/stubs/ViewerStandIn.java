/*
 * Stand-in for the Java viewer host program: used by Connect (and "Open group"), run as
 * `java -jar target/kcenter-1.0-viewer.jar <host> <port>` (viewer type 0) or through stubs/bin/viewer.exe
 * (viewer type 1). It connects a plain socket to host:port (the local TLS relay), sends a GET, reads the
 * whole answer and appends it, after a header line naming host and port, to the file named by the system
 * property viewer.log, else the environment variable VIEWER_LOG, else viewer-standin.log in the working
 * directory. Needs nothing from kcenter.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.util.Date;

public final class ViewerStandIn {

    private static final int TIMEOUT_MILLIS = 30000;

    private ViewerStandIn() {
    }

    public static void main(String[] args) {
        if (args.length < 2) {
            System.err.println("usage: java -jar kcenter-1.0-viewer.jar <host> <port>");
            System.exit(2);
        }
        String host = args[0];
        int port;
        try {
            port = Integer.parseInt(args[1].trim());
        } catch (NumberFormatException ex) {
            System.err.println("ViewerStandIn: bad port " + args[1]);
            System.exit(2);
            return;
        }

        ByteArrayOutputStream received = new ByteArrayOutputStream();
        String problem = null;
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), TIMEOUT_MILLIS);
            socket.setSoTimeout(TIMEOUT_MILLIS);
            OutputStream out = socket.getOutputStream();
            out.write(("GET / HTTP/1.1\r\nHost: " + host + "\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            out.flush();
            InputStream in = socket.getInputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) >= 0) {
                received.write(buffer, 0, count);
            }
        } catch (SocketTimeoutException ex) {
            problem = "timed out after " + TIMEOUT_MILLIS + " ms: " + ex;
        } catch (IOException ex) {
            problem = ex.toString();
        }

        StringBuilder entry = new StringBuilder();
        entry.append("=== ViewerStandIn ").append(host).append(':').append(port)
                .append(" at ").append(new Date()).append(" ===\n");
        entry.append(new String(received.toByteArray(), StandardCharsets.ISO_8859_1));
        if (entry.charAt(entry.length() - 1) != '\n') {
            entry.append('\n');
        }
        if (problem != null) {
            entry.append("=== error: ").append(problem).append(" ===\n");
        }

        String logName = System.getProperty("viewer.log");
        if (logName == null || logName.isEmpty()) {
            logName = System.getenv("VIEWER_LOG");
        }
        if (logName == null || logName.isEmpty()) {
            logName = "viewer-standin.log";
        }
        // Several viewers (a viewer group) may append at once: a file lock keeps each entry whole.
        try (FileOutputStream log = new FileOutputStream(logName, true)) {
            FileChannel channel = log.getChannel();
            FileLock lock = channel.lock();
            try {
                log.write(entry.toString().getBytes(StandardCharsets.ISO_8859_1));
            } finally {
                lock.release();
            }
        } catch (IOException ex) {
            System.err.println("ViewerStandIn: cannot write " + logName + ": " + ex);
            System.exit(1);
        }
        System.exit(problem == null ? 0 : 1);
    }
}

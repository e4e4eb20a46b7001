package kcenter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Copies what the local client sends to the device over the SSL socket. With addAuthorization,
 * an Authorization line is put right after the request line of each HTTP request on the
 * connection; a request's body (its Content-Length) passes unchanged. From the first line that is
 * not an HTTP request line on, the rest passes unchanged. When either side ends, both sockets are
 * closed.
 */
final class LocalRelay extends Thread {

    private final Socket ssl;
    private final Socket local;
    private final boolean addAuthorization;

    LocalRelay(Socket ssl, Socket local, String host, int port, boolean addAuthorization) {
        super("LocalRelay " + host + ":" + port);
        this.ssl = ssl;
        this.local = local;
        this.addAuthorization = addAuthorization;
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            InputStream in = local.getInputStream();
            OutputStream out = ssl.getOutputStream();
            byte[] buffer = new byte[8192];
            // Where the client is in its HTTP requests: passOn once it sends anything else.
            boolean passOn = !addAuthorization;
            boolean inHeaders = false;
            long bodyLeft = 0;
            StringBuilder line = new StringBuilder();
            int count;
            while ((count = in.read(buffer)) != -1) {
                ByteArrayOutputStream sent = new ByteArrayOutputStream(count + 256);
                int i = 0;
                while (i < count && !passOn) {
                    if (!inHeaders && bodyLeft > 0) {
                        int length = (int) Math.min(bodyLeft, count - i);
                        sent.write(buffer, i, length);
                        bodyLeft -= length;
                        i += length;
                        continue;
                    }
                    line.append((char) (buffer[i] & 0xff));
                    if (buffer[i++] != '\n') {
                        continue;
                    }
                    String text = line.toString().trim();
                    sent.write(line.toString().getBytes(StandardCharsets.ISO_8859_1));
                    line.setLength(0);
                    if (!inHeaders) {
                        // Send the request line, then the header.
                        inHeaders = text.matches(".*HTTP/1\\.\\d");
                        passOn = !inHeaders;
                        if (inHeaders) {
                            String header = "Authorization: " + SslRelayServer.getAuthHeader() + "\r\n";
                            sent.write(header.getBytes(StandardCharsets.ISO_8859_1));
                        }
                    } else if (text.isEmpty()) {
                        inHeaders = false;
                    } else if (text.regionMatches(true, 0, "Content-Length:", 0, 15)) {
                        bodyLeft = Long.parseLong(text.substring(15).trim());
                    }
                }
                // A first line that has not ended with what was read is not a request line.
                if (!inHeaders && line.length() > 0) {
                    sent.write(line.toString().getBytes(StandardCharsets.ISO_8859_1));
                    line.setLength(0);
                    passOn = true;
                }
                sent.write(buffer, i, count - i);
                out.write(sent.toByteArray());
                out.flush();
            }
        } catch (IOException ex) {
            // A socket closed by the other relay is the usual end, not an error.
            if (!ssl.isClosed() && !local.isClosed()) {
                Logger.getLogger(LocalRelay.class.getName()).log(Level.WARNING, ex.toString());
            }
        } finally {
            HostRelay.closeQuietly(ssl);
            HostRelay.closeQuietly(local);
        }
    }
}

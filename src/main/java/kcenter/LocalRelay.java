package kcenter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Copies what the local client sends to the device over the SSL socket. With addAuthorization,
 * an Authorization line is put right after the first line (the HTTP request line). When either
 * side ends, both sockets are closed.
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
            boolean headerPending = addAuthorization;
            int count;
            while ((count = in.read(buffer)) != -1) {
                int start = 0;
                if (headerPending) {
                    // Send up to and including the end of the first line, then the header.
                    for (int i = 0; i < count; i++) {
                        if (buffer[i] == '\n') {
                            out.write(buffer, 0, i + 1);
                            String header = "Authorization: " + SslRelayServer.getAuthHeader() + "\r\n";
                            out.write(header.getBytes(StandardCharsets.ISO_8859_1));
                            start = i + 1;
                            headerPending = false;
                            break;
                        }
                    }
                }
                out.write(buffer, start, count - start);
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

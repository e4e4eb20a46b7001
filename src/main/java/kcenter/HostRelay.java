package kcenter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Copies what the device sends over the SSL socket to the local socket. When either side ends,
 * both sockets are closed.
 */
final class HostRelay extends Thread {

    private final Socket ssl;
    private final Socket local;

    HostRelay(Socket ssl, Socket local, String host, int port) {
        super("HostRelay " + host + ":" + port);
        this.ssl = ssl;
        this.local = local;
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            InputStream in = ssl.getInputStream();
            OutputStream out = local.getOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                out.flush();
            }
        } catch (IOException ex) {
            // A socket closed by the other relay is the usual end, not an error.
            if (!ssl.isClosed() && !local.isClosed()) {
                Logger.getLogger(HostRelay.class.getName()).log(Level.WARNING, ex.toString());
            }
        } finally {
            closeQuietly(ssl);
            closeQuietly(local);
        }
    }

    static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ex) {
            Logger.getLogger(HostRelay.class.getName()).log(Level.INFO, ex.toString());
        }
    }
}

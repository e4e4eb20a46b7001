package kcenter;

import com.sun.net.ssl.internal.ssl.Provider;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class SslRelayServer extends Thread {

    // Accepts local connections on the IPv4 loopback address with a regular ServerSocket
    // and relays each of them to the host over an SSLSocket.
    
    // Private.
    private final int localPort;
    ServerSocket serverSocket = null;

    // Public.
    String host;
    int port;

    private static String authHeader;

    public SslRelayServer(String host, int port, int localPort, String password) {

        this.host = host;
        this.port = port;
        this.localPort = localPort;
        
        ConfigCipher cipher = new ConfigCipher();
        String clearPassword = cipher.decrypt(password);
        String base64String = Base64Codec.encode(clearPassword);
		authHeader = "Basic " + base64String;
    }


    public static String getAuthHeader() {
        return authHeader;
    }


    private Socket createSslSocket(String host, int port) {
        SSLSocket socket = null;

        // Uses a TrustAllManager.
        TrustManager[] trustManagers = new TrustManager[1];
		trustManagers[0] = new TrustAllManager();
		
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustManagers, new SecureRandom());
            Security.addProvider(new Provider());
            SSLSocketFactory factory = sc.getSocketFactory();
            socket = (SSLSocket) factory.createSocket(host, port);
        } catch (KeyManagementException | NoSuchAlgorithmException | IOException e) {
            Logger.getLogger(SslRelayServer.class.getName()).log(Level.INFO, e.toString());
        }
        return socket;
    }




    public final boolean startListening() {
        // Bind the serverSocket to this computer's localhost socket.
        boolean success = true;
        try {
            if ((serverSocket == null) || (serverSocket.isClosed())) {
                // Bind the ServerSocket to the IPv4 loopback address.
                serverSocket = new ServerSocket(localPort, 5, InetAddress.getByName("127.0.0.1"));
                // A new thread each time, since one that has ended cannot be started again.
                new Thread(this).start();
            }
        } catch (IOException ioe) {
            Logger.getLogger(SslRelayServer.class.getName()).log(Level.INFO, ioe.toString());
            success = false;
        }
        return success;
    }

    
    
    public void run() {

        Socket sslSocket;
        Socket connectedSocket; 
        
        try {

            while (true) {
                // Accept a new connection from a local client.
                // Connect to a new host with SSL.
                // The Viewer-side local sockets connect in pairs, not chains.

                connectedSocket = serverSocket.accept();

                // A host that cannot be reached now fails this client alone.
                if ((sslSocket = createSslSocket(host, port)) == null) {
                    connectedSocket.close();
                    continue;
                }

                // Set up a relay from host to local.
                HostRelay hostRelay = new HostRelay(sslSocket, connectedSocket, host, port);
                hostRelay.start();

                // Set up a relay from local to host.
                LocalRelay localRelay = new LocalRelay(sslSocket, connectedSocket, "127.0.0.1", localPort, true);
                localRelay.start();
            }
        } catch (IOException ioe) {
            Logger.getLogger(SslRelayServer.class.getName()).log(Level.INFO, ioe.toString());
        }

        try {
            serverSocket.close();
        } catch (IOException ioe) {
            Logger.getLogger(SslRelayServer.class.getName()).log(Level.INFO, ioe.toString());
        }
    }
    
    
    final int getServerPort() {
        return localPort;
    }

    static String getLoopbackHost() {
        return "127.0.0.1";
    }
}

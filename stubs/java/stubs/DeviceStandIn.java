/*
 * Stand-in for the KVM device host: it answers discovery (UDP, static and broadcast), serves the
 * web page behind the relay (HTTPS, Basic credentials) and the configuration backup (HTTPS);
 * Properties shows the fields it reports.
 *
 * Usage:
 *   java -cp target/classes:target/test-classes stubs.DeviceStandIn <address> <udpPorts comma-separated>
 *        <product> <name> <mac> <httpPort> <telnetPort> <user:password> [logFile]
 * e.g.
 *   java -cp target/classes:target/test-classes stubs.DeviceStandIn 127.0.0.2 9001,8080 KVM-IP4 kvm-one
 *        00:11:22:33:44:01 9443 23 admin:secret /tmp/device-one.log
 * The log file may also be given by the system property device.log. It prints "READY ..." on stdout
 * once every socket is bound, and runs until killed.
 *
 * In-process: new DeviceStandIn(...).start() ... stop(). Only loopback addresses are meant to be used.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import kcenter.DeviceMessage;
import kcenter.DeviceState;
import kcenter.ConfigCipher;

public final class DeviceStandIn {

    /** The static query command, and the broadcast one (0x80000081). */
    public static final int COMMAND_QUERY = 129;
    public static final int COMMAND_BROADCAST = 0x80000081;
    /** The reply command. */
    public static final int COMMAND_REPLY = 3;
    public static final int FIRMWARE_BUILD = 42;
    private static final String STORE_PASSWORD = "standin";

    private final String address;
    private final int[] udpPorts;
    private final String product;
    private final String name;
    private final String mac;
    private final int httpPort;
    private final int telnetPort;
    private final String userPassword;
    private final File logFile;

    private final List<DatagramSocket> udpSockets = new ArrayList<>();
    private final List<Thread> udpThreads = new ArrayList<>();
    private HttpsServer webServer;
    private HttpsServer backupServer;
    private ExecutorService executor;
    private File keyDir;
    private volatile long startMillis;
    private volatile boolean running;

    /**
     * userPassword is "user:password"; logFile may be null (no log).
     */
    public DeviceStandIn(String address, int[] udpPorts, String product, String name, String mac,
            int httpPort, int telnetPort, String userPassword, File logFile) {
        this.address = address;
        this.udpPorts = udpPorts.clone();
        this.product = product;
        this.name = name;
        this.mac = mac;
        this.httpPort = httpPort;
        this.telnetPort = telnetPort;
        this.userPassword = userPassword;
        this.logFile = logFile;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 8) {
            System.err.println("usage: stubs.DeviceStandIn <address> <udpPorts comma-separated> <product> <name>"
                    + " <mac> <httpPort> <telnetPort> <user:password> [logFile]");
            System.exit(2);
        }
        String[] portTexts = args[1].split(",");
        int[] ports = new int[portTexts.length];
        for (int i = 0; i < ports.length; i++) {
            ports[i] = Integer.parseInt(portTexts[i].trim());
        }
        String logName = args.length > 8 ? args[8] : System.getProperty("device.log");
        final DeviceStandIn device = new DeviceStandIn(args[0], ports, args[2], args[3], args[4],
                Integer.parseInt(args[5]), Integer.parseInt(args[6]), args[7],
                logName == null || logName.isEmpty() ? null : new File(logName));
        try {
            device.start();
        } catch (Exception ex) {
            System.err.println("DeviceStandIn failed to start: " + ex);
            device.stop();
            System.exit(1);
        }
        final CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            device.stop();
            stopped.countDown();
        }));
        System.out.println("READY " + device.name + " " + device.address + " udp " + args[1]
                + " https " + device.httpPort + " backup " + device.getBackupPort());
        System.out.flush();
        stopped.await();
    }

    /**
     * Binds every UDP port, makes the key pair and starts both HTTPS servers. On failure whatever
     * was opened is closed again.
     */
    public synchronized void start() throws Exception {
        if (running) {
            return;
        }
        startMillis = System.currentTimeMillis();
        InetAddress bindAddress = InetAddress.getByName(address);
        try {
            for (int port : udpPorts) {
                DatagramSocket socket = new DatagramSocket(null);
                socket.setReuseAddress(true);
                socket.bind(new InetSocketAddress(bindAddress, port));
                udpSockets.add(socket);
            }

            SSLContext sslContext = makeSslContext();
            executor = Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "DeviceStandIn-" + name + "-https");
                thread.setDaemon(true);
                return thread;
            });

            webServer = HttpsServer.create(new InetSocketAddress(bindAddress, httpPort), 0);
            webServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
            webServer.createContext("/", this::handleWeb);
            webServer.setExecutor(executor);

            backupServer = HttpsServer.create(new InetSocketAddress(bindAddress, getBackupPort()), 0);
            backupServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
            backupServer.createContext("/", this::handleBackup);
            backupServer.setExecutor(executor);
        } catch (Exception ex) {
            stop();
            throw ex;
        }
        running = true;
        webServer.start();
        backupServer.start();
        for (final DatagramSocket socket : udpSockets) {
            Thread thread = new Thread(() -> serveUdp(socket),
                    "DeviceStandIn-" + name + "-udp-" + socket.getLocalPort());
            thread.setDaemon(true);
            udpThreads.add(thread);
            thread.start();
        }
    }

    /**
     * Closes every socket and server and removes the key store. Can be called more than once.
     */
    public synchronized void stop() {
        running = false;
        for (DatagramSocket socket : udpSockets) {
            socket.close();
        }
        udpSockets.clear();
        for (Thread thread : udpThreads) {
            try {
                thread.join(2000);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
        udpThreads.clear();
        if (webServer != null) {
            webServer.stop(0);
            webServer = null;
        }
        if (backupServer != null) {
            backupServer.stop(0);
            backupServer = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        if (keyDir != null) {
            File[] files = keyDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
            keyDir.delete();
            keyDir = null;
        }
    }

    public boolean isRunning() {
        return running;
    }

    public String getAddress() {
        return address;
    }

    public int[] getUdpPorts() {
        return udpPorts.clone();
    }

    public String getProduct() {
        return product;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public int getHttpPort() {
        return httpPort;
    }

    public int getTelnetPort() {
        return telnetPort;
    }

    /** httpPort + telnetPort, where the backup form is served. */
    public int getBackupPort() {
        return httpPort + telnetPort;
    }

    public String getUser() {
        int colon = userPassword.indexOf(':');
        return colon < 0 ? userPassword : userPassword.substring(0, colon);
    }

    /** The text that is gzipped as the backup, and that the gunzipped backup equals. */
    public String getSettingsText() {
        StringBuilder ports = new StringBuilder();
        for (int port : udpPorts) {
            if (ports.length() > 0) {
                ports.append(',');
            }
            ports.append(port);
        }
        return "name=" + name + "\n"
                + "product=" + product + "\n"
                + "mac=" + mac + "\n"
                + "address=" + address + "\n"
                + "udpPorts=" + ports + "\n"
                + "httpPort=" + httpPort + "\n"
                + "telnetPort=" + telnetPort + "\n";
    }

    public File getLogFile() {
        return logFile;
    }

    /** The log file's lines so far; empty when there is no log file or it does not exist yet. */
    public List<String> readLog() throws IOException {
        synchronized (DeviceStandIn.class) {
            if (logFile == null || !logFile.exists()) {
                return Collections.emptyList();
            }
            return Files.readAllLines(logFile.toPath(), StandardCharsets.UTF_8);
        }
    }

    // ---- UDP discovery ----

    private void serveUdp(DatagramSocket socket) {
        byte[] buffer = new byte[2048];
        while (running && !socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException ex) {
                // SocketException once stop() closes the socket.
                if (running && !(ex instanceof SocketException)) {
                    System.err.println("DeviceStandIn " + name + ": " + ex);
                }
                continue;
            }
            if (packet.getLength() != 256) {
                log("udp " + socket.getLocalPort() + " ignored " + packet.getLength() + " bytes from "
                        + packet.getAddress().getHostAddress() + ":" + packet.getPort());
                continue;
            }
            DeviceMessage request = new DeviceMessage(Arrays.copyOf(buffer, 256));
            int command = request.getCommand();
            if (command != COMMAND_QUERY && command != COMMAND_BROADCAST) {
                log("udp " + socket.getLocalPort() + " ignored command " + command + " from "
                        + packet.getAddress().getHostAddress() + ":" + packet.getPort());
                continue;
            }
            byte[] reply = buildReply(request).getMessage();
            try {
                socket.send(new DatagramPacket(reply, reply.length, packet.getAddress(), packet.getPort()));
                log("udp " + socket.getLocalPort() + " command " + command + " from "
                        + packet.getAddress().getHostAddress() + ":" + packet.getPort() + " answered");
            } catch (IOException ex) {
                log("udp " + socket.getLocalPort() + " command " + command + " reply failed: " + ex);
            }
        }
    }

    private DeviceMessage buildReply(DeviceMessage request) {
        DeviceMessage reply = new DeviceMessage(new byte[256]);
        reply.setDeviceId(request.getDeviceId());
        reply.setCommand(COMMAND_REPLY);
        reply.setSequence(request.getSequence());
        DeviceState state = new DeviceState();
        try {
            state.address = InetAddress.getByName(address);
        } catch (IOException ex) {
            // address was resolved in start(), so this does not happen.
        }
        reply.setDeviceState(state);
        reply.setMacAddress(mac);
        reply.setProductName(product);
        reply.setServerName(name);
        reply.setSubnetMask("255.0.0.0");
        reply.setGateway(address);
        reply.setDns(address);
        reply.setHttpPort(httpPort);
        reply.setTelnetPort(telnetPort);
        reply.setUptime((int) ((System.currentTimeMillis() - startMillis) / 1000));
        reply.setFirmwareBuild(FIRMWARE_BUILD);
        return reply;
    }

    // ---- HTTPS ----

    /** A fresh RSA key pair made by the JDK's keytool into a temporary PKCS12 store. */
    public SSLContext makeSslContext() throws Exception {
        keyDir = Files.createTempDirectory("device-standin-").toFile();
        File store = new File(keyDir, "device.p12");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        ProcessBuilder builder = new ProcessBuilder(keytool, "-genkeypair",
                "-alias", "device", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=" + address + ", OU=Stand-in, O=KCenter tests",
                "-ext", "SAN=ip:" + address,
                "-keystore", store.getPath(), "-storetype", "PKCS12",
                "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD, "-noprompt");
        builder.redirectErrorStream(true);
        Process process = builder.start();
        byte[] output = readAll(process.getInputStream());
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new IOException("keytool did not finish");
        }
        if (process.exitValue() != 0) {
            throw new IOException("keytool failed: " + new String(output, StandardCharsets.UTF_8));
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    private void handleWeb(HttpExchange exchange) throws IOException {
        try {
            readAll(exchange.getRequestBody());
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath();
            String credentials = basicCredentials(exchange.getRequestHeaders().getFirst("Authorization"));
            if (credentials != null && credentials.equals(userPassword)) {
                String user = getUser();
                log("web " + method + " " + path + " " + user);
                byte[] page = ("<html><head><title>" + name + "</title></head><body>\n"
                        + "<h1>" + name + "</h1>\n"
                        + "<p>Signed in as " + user + "</p>\n"
                        + "<p>" + product + " " + mac + "</p>\n"
                        + "</body></html>\n").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                send(exchange, 200, page);
            } else {
                log("web " + method + " " + path + " unauthorized");
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"" + name + "\"");
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                send(exchange, 401, "<html><body><p>Unauthorized</p></body></html>\n"
                        .getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private void handleBackup(HttpExchange exchange) throws IOException {
        try {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath();
            String backupPath = ConfigCipher.getUpgradeConfPath(product);
            String actionKey = ConfigCipher.getFormActionKey(product);
            String backupAction = ConfigCipher.getBackupAction(product);
            Map<String, String> form = parseForm(body);
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                parseForm(query).forEach(form::putIfAbsent);
            }
            if (backupPath != null && "POST".equals(method) && backupPath.equals(path)
                    && backupAction != null && backupAction.equals(form.get(actionKey))) {
                ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
                try (GZIPOutputStream gzip = new GZIPOutputStream(gzipped)) {
                    gzip.write(getSettingsText().getBytes(StandardCharsets.UTF_8));
                }
                log("backup " + method + " " + path + " 200");
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + ".tgz\"");
                send(exchange, 200, gzipped.toByteArray());
            } else {
                log("backup " + method + " " + path + " 404");
                send(exchange, 404, "Not found\n".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** "user:password" from a Basic Authorization header, or null. */
    private static String basicCredentials(String header) {
        if (header == null) {
            return null;
        }
        header = header.trim();
        if (header.length() < 6 || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        try {
            return new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            try {
                form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IOException | IllegalArgumentException ex) {
                // A malformed pair is left out.
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) >= 0) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    /** One line per request; the class lock keeps lines whole when two devices share a file. */
    private void log(String line) {
        if (logFile == null) {
            return;
        }
        synchronized (DeviceStandIn.class) {
            try (PrintWriter out = new PrintWriter(new FileWriter(logFile, StandardCharsets.UTF_8, true))) {
                out.println(name + " " + line);
            } catch (IOException ex) {
                System.err.println("DeviceStandIn " + name + ": cannot write " + logFile + ": " + ex);
            }
        }
    }
}

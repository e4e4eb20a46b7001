/*
 * Builds a URL-encoded form body from the parameters set so far, posts it over HTTPS and hands
 * back the reply body as a stream. Call setParameter and, if wanted, setProgressDialog before
 * send; read getFileName only after send, since send sets it. send moves the optional progress
 * dialog forward once after setup, once after writing and once after reading the status. Any
 * failure is logged and turned into a null result instead of an exception.
 */
package kcenter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

/**
 * An HTTPS POST of form parameters to a device. Every certificate and host name is trusted, for
 * this connection only.
 */
final class HttpFormRequest {

    private final String url;
    /**
     * A LinkedHashMap keeps insertion order, so the body lists parameters in the order of their
     * first setParameter call.
     */
    private final Map parameters = new LinkedHashMap();
    private BusyTaskDialog progressDialog = null;
    /**
     * Set only by send, from the Content-Disposition header of a 200 reply.
     */
    private String fileName = null;

    HttpFormRequest(String url) {
        this.url = url;
    }

    final void setProgressDialog(BusyTaskDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    /**
     * Sets one form parameter; a second call with the same name replaces the value.
     */
    final void setParameter(String name, String value) {
        parameters.put(name, value);
    }

    /**
     * Posts the form. Returns the body of a 200 reply, else null.
     */
    final InputStream send() {
        // Cleared first, so a failed send never leaves the file name of an earlier reply.
        fileName = null;
        HttpsURLConnection connection = null;
        try {
            connection = (HttpsURLConnection) new URL(url).openConnection();

            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{new TrustAllManager()}, new SecureRandom());
            connection.setSSLSocketFactory(sc.getSocketFactory());
            connection.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });

            // URLEncoder output contains only ASCII characters, so US-ASCII gives one byte per
            // character and body.length is the exact Content-Length.
            byte[] body = formBody().getBytes(StandardCharsets.US_ASCII);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Timeouts are in milliseconds: 15 s to connect and 60 s to wait for reply data.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Fixed-length streaming sends the body without buffering it and needs the exact byte
            // count, which must be set before getOutputStream.
            connection.setFixedLengthStreamingMode(body.length);
            // Each step passes -1 to the dialog's setProgress; with no dialog the steps do
            // nothing.
            step();

            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            step();

            // Reading the status code waits for the reply headers, so the read timeout applies
            // here.
            int status = connection.getResponseCode();
            step();
            // Any status other than 200, including other 2xx codes, is logged with the URL and
            // gives null.
            if (status != HttpsURLConnection.HTTP_OK) {
                Logger.getLogger(HttpFormRequest.class.getName()).log(Level.WARNING,
                        url + ": HTTP " + status);
                connection.disconnect();
                return null;
            }
            // The name is read before the body stream is handed over, so getFileName is ready as
            // soon as send returns.
            fileName = parseFileName(connection.getHeaderField("Content-Disposition"));
            // The caller owns the returned stream and must close it; the connection is not
            // disconnected on this path.
            return connection.getInputStream();
        } catch (IOException | GeneralSecurityException | ClassCastException ex) {
            // A ClassCastException arrives when the URL does not open an HTTPS connection, for
            // example a plain http URL; it is treated like any I/O failure.
            Logger.getLogger(HttpFormRequest.class.getName()).log(Level.WARNING, ex.toString());
            if (connection != null) {
                connection.disconnect();
            }
            return null;
        }
    }

    /**
     * The file name given by the reply's Content-Disposition header, else null.
     */
    final String getFileName() {
        return fileName;
    }

    private String formBody() {
        StringBuilder body = new StringBuilder();
        // Pairs are joined with '&' and each name and value is encoded; for example name "a" with
        // "x y" and name "b" with null give "a=x+y&b=".
        for (Iterator iter = parameters.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(encode((String) entry.getKey()));
            body.append('=');
            body.append(encode((String) entry.getValue()));
        }
        return body.toString();
    }

    private static String encode(String text) {
        // A null value is encoded as empty text, so a parameter set to null still appears as
        // "name=".
        return URLEncoder.encode(text == null ? "" : text, StandardCharsets.UTF_8);
    }

    // For example, 'attachment; filename="backup.tgz"' gives "backup.tgz".
    private static String parseFileName(String disposition) {
        if (disposition == null) {
            return null;
        }
        String[] parts = disposition.split(";");
        for (String part : parts) {
            String item = part.trim();
            // Matches "filename=" ignoring case, so "FILENAME=x" is found too; only the first such
            // item counts.
            if (item.regionMatches(true, 0, "filename=", 0, 9)) {
                String name = item.substring(9).trim();
                // Quotes are stripped only when the value both starts and ends with one; a lone
                // leading quote stays.
                if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
                    name = name.substring(1, name.length() - 1);
                }
                // An empty name, such as from filename="", gives null.
                return name.isEmpty() ? null : name;
            }
        }
        return null;
    }

    /**
     * Does nothing when no dialog was set, so send also works without one.
     */
    private void step() {
        if (progressDialog != null) {
            progressDialog.setProgress(-1);
        }
    }
}

/*
 * SendRequest chains the three static helpers: open, then writeForm, then readBody, and closes the
 * connection in finally. The helpers are package-visible, and Requests reuses them for its own
 * connections. The URL rewrite in open therefore applies to both classes.
 */
package me.braderio.app.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a form (params already joined as a=b&c=d) to the app's own backend. With the system
 * property app.server set, the URL's scheme and host are replaced by it and the path is kept.
 */
public class JsonRequest {

    private String url;
    /**
     * It must already be URL-encoded; writeForm sends its UTF-8 bytes unchanged.
     */
    private String params;

    public JsonRequest(String url, String params) {
        this.url = url;
        this.params = params;
    }

    /**
     * Returns the answer's body, or "" on any failure; never throws.
     */
    public String SendRequest() {
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            writeForm(connection, params);
            // Integer division keeps only the first digit, so 200 and 204 pass while 301 or 404
            // give "" without reading the body.
            if (connection.getResponseCode() / 100 != 2) {
                return "";
            }
            return readBody(connection.getInputStream());
        } catch (Exception e) {
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Opens the URL, or the same path on app.server when that is set. */
    static HttpURLConnection open(String url) throws IOException {
        URL target = new URL(url);
        String server = System.getProperty("app.server");
        // When the property is unset or empty, the URL given by the caller is used as is.
        if (!Hashing.isEmpty(server)) {
            target = new URL(server.replaceAll("/+$", "") + target.getFile());
        }
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        // 15 s to connect and 30 s per read. A timeout throws, and SendRequest and Requests.post
        // turn that into "".
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        return connection;
    }

    static void writeForm(HttpURLConnection connection, String form) throws IOException {
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // The declared charset matches the UTF-8 bytes written below.
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = connection.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
    }

    static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream, which stops the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        in.close();
        // The body is always decoded as UTF-8, whatever charset the answer declares.
        return body.toString("UTF-8");
    }
}

/*
 * Performs a blocking GET, returns the body as UTF-8 text and throws HttpException, carrying code
 * and body, for any status outside 200-299; callers must run it off the main thread.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Sends only the URL's path and query, to the server "KEY_SERVER_URL" names. */
public class HttpClient {

    /** A non-2xx answer. */
    public static class HttpException extends IOException {
        public final int code;
        public final String body;

        public HttpException(int code, String body) {
            super("HTTP " + code);
            this.code = code;
            this.body = body;
        }
    }

    public String get(String url) throws IOException {
        String server = Preferences.getInstance().getString("KEY_SERVER_URL", "http://localhost:8642");
        // Only getFile, the path plus query, is kept, so "/forecast/app/10.0,20.0" goes to the
        // stored server.
        HttpURLConnection connection = (HttpURLConnection) new URL(server + new URL(url).getFile()).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        try {
            int code = connection.getResponseCode();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Statuses of 400 and up read the error stream, which may be null; a null resource is
            // allowed in try-with-resources and the loop then reads nothing.
            try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                byte[] buffer = new byte[8192];
                for (int n; in != null && (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            String body = out.toString("UTF-8");
            // Integer division: 204 passes, while 304 and 404 throw.
            if (code / 100 != 2) throw new HttpException(code, body);
            return body;
        } finally {
            connection.disconnect();
        }
    }
}

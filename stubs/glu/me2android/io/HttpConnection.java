// Stand-in for the maker's J2ME-to-Android layer (glu.me2android), which can't be had: a J2ME
// HttpConnection over java.net.HttpURLConnection.
package glu.me2android.io;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnection {

    private final HttpURLConnection connection;

    HttpConnection(String url) throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading each give up after five seconds in this stub, while J2ME's
        // HttpConnection offers no way to set either.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
    }

    public void setRequestMethod(String method) throws IOException {
        connection.setRequestMethod(method);
    }

    public void setRequestProperty(String key, String value) {
        connection.setRequestProperty(key, value);
    }

    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    public InputStream openInputStream() throws IOException {
        return connection.getInputStream();
    }

    public void close() {
        connection.disconnect();
    }
}

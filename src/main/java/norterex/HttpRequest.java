package norterex;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.jetbrains.annotations.NotNull;

/**
 * An HTTP request on an opened connection; once sent, it also gives the server's response.
 */
public class HttpRequest implements HttpResponse {
    private final HttpURLConnection connection;

    public HttpRequest(@NotNull HttpURLConnection connection) {
        this.connection = connection;
    }

    @NotNull
    public HttpURLConnection getConnection() {
        return connection;
    }

    public void setHeader(@NotNull String name, @NotNull String value) {
        connection.setRequestProperty(name, value);
    }

    @Override
    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }
}

package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Reads values of JSON answers; a key may be a path like "owner/login" into nested objects.
 * Subclasses are JSON clients of a server: they open the connections, and may check the answers
 * for errors and decide whether a failed request is sent again.
 */
public abstract class JsonUtils {

    @NotNull
    private final Charset requestCharset;
    @NotNull
    private final Charset responseCharset;
    @NotNull
    private final RequestAuthenticator authenticator;
    @NotNull
    private final String[] headers;

    /**
     * @param headers further request headers, each as "Name: value"
     */
    protected JsonUtils(@Nullable Charset requestCharset, @Nullable Charset responseCharset, @NotNull RequestAuthenticator authenticator,
                        @NotNull String... headers) {
        this.requestCharset = charsetOrDefault(requestCharset, StandardCharsets.UTF_8);
        this.responseCharset = charsetOrDefault(responseCharset, StandardCharsets.UTF_8);
        this.authenticator = authenticator;
        this.headers = headers;
    }

    /** Opens the connection for the URL, ready for the request to be sent. */
    @NotNull
    protected abstract HttpRequest openConnection(@NotNull String url) throws IOException;

    /** Whether a request that failed with the exception is sent again; by default it is not. */
    protected boolean shouldRetryOnError(@NotNull String url, @NotNull HttpResponse response, @NotNull IOException exception)
            throws IOException {
        return false;
    }

    /** Checks an answer for errors that the server reports inside the JSON data. */
    protected void checkResponseErrors(int responseCode, @NotNull JSONObject data) throws IOException {
    }

    /**
     * Sends the request and gives the parsed JSON answer (null for an empty one). An error status
     * raises an IOException, unless {@link #shouldRetryOnError} asks to send the request again.
     */
    @Nullable
    protected Object send(@NotNull String method, @NotNull String url, @Nullable JSONObject body) throws IOException {
        while (true) {
            final HttpRequest request = openConnection(url);
            final HttpURLConnection connection = request.getConnection();
            final HostnameVerifier verifier = authenticator.createHostnameVerifier(url);
            if (verifier != null && connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setHostnameVerifier(verifier);
            }
            connection.setRequestMethod(method);
            request.setHeader("Accept", "application/json");
            for (String header : headers) {
                final int colon = header.indexOf(':');
                if (colon > 0) {
                    request.setHeader(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                request.setHeader("Content-Type", "application/json; charset=" + requestCharset.name());
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toJSONString().getBytes(requestCharset));
                }
            }
            try {
                final int code = request.getResponseCode();
                final InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                final Object data = in != null ? parse(in) : null;
                if (data instanceof JSONObject) {
                    checkResponseErrors(code, (JSONObject) data);
                }
                if (code >= 400) {
                    throw new IOException("HTTP response code " + code + " for " + url);
                }
                return data;
            } catch (IOException e) {
                if (!shouldRetryOnError(url, request, e)) {
                    throw e;
                }
            }
        }
    }

    /** The charset named by the system property, null when it is not set. */
    @Nullable
    protected static Charset str(@NotNull String key) {
        final String name = System.getProperty(key);
        return name != null && !name.isEmpty() ? Charset.forName(name) : null;
    }

    @NotNull
    protected static Charset charsetOrDefault(@Nullable Charset charset, @Nullable Charset defaultCharset) {
        return charset != null ? charset : defaultCharset != null ? defaultCharset : StandardCharsets.UTF_8;
    }

    @Nullable
    private Object parse(@NotNull InputStream in) throws IOException {
        try (Reader reader = new InputStreamReader(in, responseCharset)) {
            final StringBuilder text = new StringBuilder();
            final char[] buffer = new char[8192];
            for (int n; (n = reader.read(buffer)) > 0; ) {
                text.append(buffer, 0, n);
            }
            if (text.toString().trim().isEmpty()) {
                return null;
            }
            return new JSONParser().parse(text.toString());
        } catch (ParseException e) {
            throw new IOException("Invalid JSON answer: " + e.getMessage(), e);
        }
    }

    /** The value at the path, which must exist and have the type; else an IOException is thrown. */
    @NotNull
    @SneakyThrows
    public static Object requiredValue(@NotNull JSONObject object, @NotNull String path, @NotNull Class<?> type) {
        final Object value = optionalValue(object, path, type);
        if (value == null) {
            throw new IOException("Missing JSON value '" + path + "'");
        }
        return value;
    }

    /**
     * The value at the path, null when it or an object on the way is missing or null; a value of
     * another type gives an IOException.
     */
    @Nullable
    @SneakyThrows
    public static Object optionalValue(@NotNull JSONObject object, @NotNull String path, @NotNull Class<?> type) {
        Object current = object;
        for (String key : path.split("/")) {
            if (!(current instanceof JSONObject)) {
                return null;
            }
            current = ((JSONObject) current).get(key);
        }
        if (current == null) {
            return null;
        }
        if (!type.isInstance(current)) {
            throw new IOException("JSON value '" + path + "' is " + current.getClass().getSimpleName() + ", expected " + type.getSimpleName());
        }
        return current;
    }

    @NotNull
    public static Object getRequired(@NotNull JSONObject object, @NotNull String path, @NotNull Class<?> type) {
        return requiredValue(object, path, type);
    }

    @Nullable
    public static Object getOptional(@NotNull JSONObject object, @NotNull String path, @NotNull Class<?> type) {
        return optionalValue(object, path, type);
    }

    @Nullable
    public static Object getValue(@NotNull JSONObject object, @NotNull String path, @NotNull Class<?> type) {
        return optionalValue(object, path, type);
    }

    /**
     * As getRequired, declaring the IOException it gives for a missing value or one of another type.
     */
    @NotNull
    public static Object readRequired(@NotNull JSONObject object, @NotNull String path, @NotNull Class<?> type) throws IOException {
        return requiredValue(object, path, type);
    }

    /**
     * As getOptional, declaring the IOException it gives for a value of another type.
     */
    @Nullable
    public static Object readOptional(@NotNull JSONObject object, @NotNull String path, @NotNull Class<?> type) throws IOException {
        return optionalValue(object, path, type);
    }
}

/*
 * Wraps GitLab's REST API as JSON requests signed with a private token and sent through the proxy
 * settings. Every public call funnels into request, which opens the connection, sends an optional
 * JSON body and parses the answer, raising RemoteApiException for any status of 400 or above. get,
 * put and post then check the parsed value against the expected class, delete discards it, and
 * stream walks paged lists by following the next-page header that request records in Answer.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * A client of the REST API (v4) of a GitLab server, authenticated with an access token (the
 * credential source, connection monitor and dialog parent of its callers are not needed for
 * token requests). Paths are
 * relative to the API root, e.g. "projects/group%2Fname/merge_requests". Error answers raise a
 * {@link RemoteApiException} with the status code.
 */
public final class GitLabConnection {

    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.gitlab");
    /**
     * Applied to both the connect and the read timeout of every request, so each waits at most 60
     * seconds.
     */
    private static final int TIMEOUT_MILLIS = 60000;

    @NotNull
    private final GitLabConnectionSettings settings;
    @NotNull
    private final String token;
    @NotNull
    private final SettingsHolder proxySettings;
    /**
     * The API URL, always ending in a slash, so that apiRoot + path forms a valid request URL.
     */
    @NotNull
    private final String apiRoot;

    public GitLabConnection(@NotNull GitLabConnectionSettings settings, @NotNull String token, @NotNull SettingsHolder proxySettings,
                            @NotNull DialogCredentialSource credentials, @NotNull ConnectionMonitor monitor,
                            @Nullable DialogParent parent) throws IOException {
        this.settings = settings;
        this.token = token;
        this.proxySettings = proxySettings;
        final String root = String.valueOf(settings.getApiUrl());
        this.apiRoot = root.endsWith("/") ? root : root + "/";
        // fails early for a server address that is no URL
        new URL(apiRoot);
    }

    @NotNull
    public Protocol getProtocol() {
        return settings.getEnvironment();
    }

    @NotNull
    public GitLabConnectionSettings getSettings() {
        return settings;
    }

    /** The answer to a GET request, which must be of the type (any JSON value for null). */
    @Nullable
    @SneakyThrows
    public Object get(@NotNull String path, @Nullable Class<?> type) {
        // A null type accepts any JSON value. Lombok's @SneakyThrows lets checked exceptions such
        // as IOException reach the caller without being declared.
        return checkType(path, request("GET", path, null).data, type);
    }

    @Nullable
    @SneakyThrows
    public Object put(@NotNull String path, @NotNull Class<?> type, @NotNull JSONObject message) {
        return checkType(path, request("PUT", path, message).data, type);
    }

    @Nullable
    @SneakyThrows
    public Object post(@NotNull String path, @NotNull Class<?> type, @NotNull JSONObject message) {
        return checkType(path, request("POST", path, message).data, type);
    }

    @SneakyThrows
    public void delete(@NotNull String path) {
        // The parsed answer is discarded, but an error status still throws.
        request("DELETE", path, null);
    }

    /**
     * Reads every page of the list at the path and gives each item to the handler, until the last
     * page or until the handler throws {@link PaginationStoppedException}, which is passed on.
     */
    public void stream(@NotNull String path, @NotNull JsonItemHandler handler) throws IOException {
        // Pages are numbered from "1". The loop stops when the header is missing (null) or empty.
        String page = "1";
        while (page != null && !page.isEmpty()) {
            // Example: "projects/a%2Fb/merge_requests?state=opened" with a page size of 20 gives
            // "...?state=opened&per_page=20&page=1", because the path already has a query.
            final String pagePath = path + (path.contains("?") ? "&" : "?") + "per_page=" + handler.getPageSize() + "&page=" + page;
            final Answer answer = request("GET", pagePath, null);
            if (!(answer.data instanceof JSONArray)) {
                throw new IOException("GitLab answered '" + pagePath + "' without a list");
            }
            for (Object item : (JSONArray) answer.data) {
                // List entries that are not objects are skipped silently.
                if (item instanceof JSONObject) {
                    handler.onItem((JSONObject) item);
                }
            }
            page = answer.nextPage;
        }
    }

    @NotNull
    private Answer request(@NotNull String method, @NotNull String path, @Nullable JSONObject body) throws IOException {
        final URL url = new URL(apiRoot + path);
        // The callback sets the timeouts and the token and Accept headers on the connection that
        // is opened through the proxy settings.
        final URLConnection opened = HttpConnections.open(url, proxySettings, connection -> {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestProperty("PRIVATE-TOKEN", token);
            connection.setRequestProperty("Accept", "application/json");
        });
        if (!(opened instanceof HttpURLConnection)) {
            throw new IOException("No HTTP connection for " + url);
        }
        final HttpURLConnection connection = (HttpURLConnection) opened;
        // Must happen before getOutputStream or getResponseCode connects, because the method
        // cannot be changed after that.
        connection.setRequestMethod(method);
        if (body != null) {
            // Without setDoOutput, getOutputStream refuses to open.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // Sends the request (and the body written above) if that has not happened yet, then reads
        // the status.
        final int code = connection.getResponseCode();
        // For statuses of 400 and above, getInputStream would throw, so the error stream is read
        // instead, to get GitLab's JSON error. It can be null when there is no body.
        final InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
        final Object data = in != null ? parse(in) : null;
        if (code >= 400) {
            LOG.debug(method + " " + url + " answered " + code);
            // Example: 404 with {"message":"404 Not Found"} gives "GitLab: 404 Not Found (HTTP
            // 404)".
            throw new RemoteApiException(code, errorMessage(code, data));
        }
        // The header is null when absent, which ends stream's loop.
        return new Answer(data, connection.getHeaderField("X-Next-Page"));
    }

    @Nullable
    private static Object checkType(@NotNull String path, @Nullable Object data, @Nullable Class<?> type) throws IOException {
        // Passes when either the type or the data is null. Example: asking for JSONObject but
        // receiving a JSONArray fails with "... with JSONArray instead of JSONObject".
        if (type != null && data != null && !type.isInstance(data)) {
            throw new IOException("GitLab answered '" + path + "' with " + data.getClass().getSimpleName() + " instead of " + type.getSimpleName());
        }
        return data;
    }

    @NotNull
    private static String errorMessage(int code, @Nullable Object data) {
        if (data instanceof JSONObject) {
            final Object message = ((JSONObject) data).get("message");
            // "message" wins over "error" when both are present; if neither is present, the
            // generic text below is used.
            final Object error = message != null ? message : ((JSONObject) data).get("error");
            if (error != null) {
                return "GitLab: " + error + " (HTTP " + code + ")";
            }
        }
        return "GitLab answered with HTTP " + code;
    }

    @Nullable
    private static Object parse(@NotNull InputStream in) throws IOException {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            final StringBuilder text = new StringBuilder();
            final char[] buffer = new char[8192];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = reader.read(buffer)) > 0; ) {
                text.append(buffer, 0, n);
            }
            final String json = text.toString().trim();
            // A blank body, such as the empty answer of a DELETE, yields null instead of a parse
            // error.
            return json.isEmpty() ? null : new JSONParser().parse(json);
        } catch (ParseException e) {
            // Parser errors surface as IOException, like network failures.
            throw new IOException("Invalid answer of GitLab: " + e.getMessage(), e);
        }
    }

    /** The parsed answer and the number of the next page, if any. */
    private static final class Answer {
        @Nullable
        final Object data;
        @Nullable
        final String nextPage;

        Answer(@Nullable Object data, @Nullable String nextPage) {
            this.data = data;
            this.nextPage = nextPage;
        }
    }
}

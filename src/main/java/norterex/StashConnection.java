/*
 * Sends requests to the REST API found at the root URL of the StashContext plus "rest/api/1.0/",
 * with HTTP Basic authentication built from account and password on each call. get issues a plain
 * GET, and send issues any method, writing the JSON body for every method except GET. Both throw
 * ApiException, carrying the status, for any answer outside 2xx. Both parse the answer with
 * json-simple and wrap a parse error in an IOException. Each call opens its own HttpURLConnection
 * and disconnects it in finally, so calls share only the final fields.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * An authenticated connection to the REST API of one Bitbucket Server.
 */
public final class StashConnection {
    /**
     * Read on every call for the server's root URL, so the target follows whatever that config
     * reports at call time.
     */
    private final StashContext context;
    /**
     * Joined with password as "account:password" into the Basic token of every request.
     */
    private final String account;
    private final String password;
    private final SettingsHolder settings;
    private final PasswordProvider passwordProvider;
    private final Notifier notifier;
    private final DialogParent dialogParent;

    public StashConnection(@NotNull StashContext context, @NotNull String account, @NotNull String password,
                           @NotNull SettingsHolder settings, @NotNull PasswordProvider passwordProvider,
                           @NotNull Notifier notifier, @NotNull DialogParent dialogParent) {
        this.context = context;
        this.account = account;
        this.password = password;
        this.settings = settings;
        this.passwordProvider = passwordProvider;
        this.notifier = notifier;
        this.dialogParent = dialogParent;
    }

    /**
     * Reads the path below "rest/api/1.0/" of the server and returns the answer; a non-2xx status
     * fails with ApiException.
     */
    @Nullable
    public Object get(@NotNull String path) throws IOException {
        final String root = context.getRootUrl().toString();
        final URL url = new URL((root.endsWith("/") ? root : root + "/") + "rest/api/1.0/" + path);
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestProperty("Accept", "application/json");
            // The token is the Base64 form of the UTF-8 bytes of account, a colon and password,
            // rebuilt on each request.
            final String token = Base64.getEncoder().encodeToString((account + ":" + password).getBytes(StandardCharsets.UTF_8));
            connection.setRequestProperty("Authorization", "Basic " + token);
            // getResponseCode performs the request. Statuses 200 to 299 pass, and any other, such
            // as 404, throws with that number attached.
            final int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new ApiException("Bitbucket Server answered " + status + " " + connection.getResponseMessage() + " for GET " + url + ".", status);
            }
            // Both streams close when the block ends, and an answer that is not valid JSON becomes
            // an IOException with the ParseException as its cause.
            try (InputStream in = connection.getInputStream(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return new JSONParser().parse(reader);
            } catch (ParseException e) {
                throw new IOException("Invalid answer from " + url + ".", e);
            }
        } finally {
            // Runs on success and on every exception, so no call leaves its connection open.
            connection.disconnect();
        }
    }

    /**
     * Sends the body (none for GET) to the path below "rest/api/1.0/" of the server and returns
     * the answer, or null for an empty answer; a non-2xx status fails with ApiException.
     */
    @Nullable
    public Object send(@NotNull String method, @NotNull String path, @NotNull JSONObject body) throws IOException {
        final String root = context.getRootUrl().toString();
        final URL url = new URL((root.endsWith("/") ? root : root + "/") + "rest/api/1.0/" + path);
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod(method);
            // Output must be enabled before getOutputStream is used. For GET it stays off, so the
            // body argument is ignored.
            connection.setDoOutput(!"GET".equals(method));
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");
            final String token = Base64.getEncoder().encodeToString((account + ":" + password).getBytes(StandardCharsets.UTF_8));
            connection.setRequestProperty("Authorization", "Basic " + token);
            // The body is written only when output is on. An empty JSONObject, as the watch call
            // in StashClient passes, goes out as "{}".
            if (connection.getDoOutput()) {
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
                }
            }

            final int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new ApiException("Bitbucket Server answered " + status + " " + connection.getResponseMessage() + " for " + method + " " + url + ".", status);
            }
            try (InputStream in = connection.getInputStream(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                // A 204 answer returns null without parsing. Other 2xx answers, such as 200 or
                // 201, are parsed as JSON.
                return status == HttpURLConnection.HTTP_NO_CONTENT ? null : new JSONParser().parse(reader);
            } catch (ParseException e) {
                throw new IOException("Invalid answer from " + url + ".", e);
            }
        } finally {
            connection.disconnect();
        }
    }
}

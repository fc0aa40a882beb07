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
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Obtains a GitHub API token: from account and password through the server's authorizations API,
 * or by checking a token the user created in the browser.
 */
public final class TokenRequester {
    private static final String TOKEN_NOTE = "NorteRex";

    private final GitHubConfig config;
    private final PromptHandler prompts;
    private final SettingsHolder proxySettings;
    private final AccountProvider credentials;
    private final ServiceContext services;
    private final DialogParent parent;

    public TokenRequester(@NotNull GitHubConfig config, @NotNull PromptHandler prompts, @NotNull SettingsHolder proxySettings,
                          @NotNull AccountProvider credentials, @NotNull ServiceContext services, @NotNull DialogParent parent) {
        this.config = config;
        this.prompts = prompts;
        this.proxySettings = proxySettings;
        this.credentials = credentials;
        this.services = services;
        this.parent = parent;
    }

    /**
     * The page where the user creates a token in the browser.
     */
    @NotNull
    public static String tokenUrlFor(@NotNull GitHubConfig config) {
        return withSlash(config.getWebUrl().toString()) + "settings/tokens/new?scopes=repo,read:org&description=" + TOKEN_NOTE;
    }

    /**
     * Creates a token with the account's password; a refused login is an AuthException.
     */
    @NotNull
    public String request(@NotNull String account, @NotNull String password) throws IOException, OperationFailedException {
        final HttpURLConnection connection = open(services, proxySettings, parent, withSlash(config.getApiUrl().toString()) + "authorizations");
        final String basic = Base64.getEncoder().encodeToString((account + ":" + password).getBytes(StandardCharsets.UTF_8));
        connection.setRequestProperty("Authorization", "Basic " + basic);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        final JSONObject body = new JSONObject();
        final JSONArray scopes = new JSONArray();
        scopes.add("repo");
        scopes.add("read:org");
        body.put("scopes", scopes);
        body.put("note", TOKEN_NOTE + " (" + System.currentTimeMillis() + ")");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        final int code = connection.getResponseCode();
        if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            throw new AuthException("GitHub refused the login of '" + account + "'");
        }
        if (code != HttpURLConnection.HTTP_CREATED && code != HttpURLConnection.HTTP_OK) {
            throw new IOException("GitHub answered " + code + " " + connection.getResponseMessage());
        }
        final Object token = readJson(connection).get("token");
        if (!(token instanceof String)) {
            throw new IOException("GitHub's answer contains no token");
        }
        return (String) token;
    }

    /**
     * Checks the token pasted from the browser against the API and returns it when the server
     * accepts it.
     */
    @NotNull
    public static String exchangeCode(@NotNull String code, @NotNull GitHubConfig config, @NotNull ServiceContext services,
                                      @NotNull SettingsHolder proxySettings, @NotNull AccountProvider credentials,
                                      @NotNull DialogParent parent) throws IOException {
        final String token = code.trim();
        final HttpURLConnection connection = open(services, proxySettings, parent, withSlash(config.getApiUrl().toString()) + "user");
        connection.setRequestProperty("Authorization", "token " + token);
        final int responseCode = connection.getResponseCode();
        if (responseCode != HttpURLConnection.HTTP_OK) {
            throw new IOException("The token was not accepted (HTTP " + responseCode + ").");
        }
        return token;
    }

    @NotNull
    private static HttpURLConnection open(@NotNull ServiceContext services, @NotNull SettingsHolder proxySettings,
                                          @Nullable DialogParent parent, @NotNull String url) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) HttpConnections.open(new URL(url), proxySettings, services.createConnection(parent));
        connection.setRequestProperty("Accept", "application/vnd.github.v3+json");
        return connection;
    }

    @NotNull
    private static JSONObject readJson(@NotNull HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            final Object value = new JSONParser().parse(reader);
            if (!(value instanceof JSONObject)) {
                throw new IOException("Unexpected answer from GitHub");
            }
            return (JSONObject) value;
        } catch (ParseException e) {
            throw new IOException("Unreadable answer from GitHub: " + e.getMessage(), e);
        }
    }

    @NotNull
    private static String withSlash(@NotNull String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}

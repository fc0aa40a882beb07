/*
 * Wraps the Bitbucket REST API for one account. get, getAll and the instance post add a Bearer
 * header from getAccessToken, which reuses the token cached on the account and otherwise calls
 * requestAccessToken and stores the result back. Every connection goes through open, which for
 * HTTPS installs a trust manager that falls back to per-host SHA-256 fingerprints the user
 * confirmed in an SWT dialog. readResponse turns each reply into a JSONObject or into an
 * IOException carrying Bitbucket's error message. The static post also serves callers without an
 * instance, for the token request itself.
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
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Talks to the Bitbucket REST API for one account. Requests authenticate with the account's OAuth
 * access token, which is renewed with its refresh token when it expired. A server certificate that
 * Java does not trust is accepted only when the user accepted its fingerprint before, or accepts
 * it now.
 */
public final class BitbucketClient {
    /** The OAuth consumer key the application is registered with at Bitbucket. */
    public static final String CLIENT_ID = "YOUR_BITBUCKET_CLIENT_ID";

    // A token is renewed a minute before it expires.
    private static final long EXPIRY_MARGIN_MS = 60_000;

    @NotNull
    private final BitbucketApi api;
    @NotNull
    private final BitbucketSettings account;
    @NotNull
    private final SettingsHolder settings;
    /**
     * Used both to load the refresh token and when opening connections.
     */
    @NotNull
    private final SecretPrompt prompt;
    /**
     * Holds the certificate fingerprint the user accepted for each host.
     */
    @NotNull
    private final FingerprintStore fingerprints;
    /**
     * Without it an untrusted certificate is rejected instead of the user being asked.
     */
    @Nullable
    private final DialogParent parent;

    public BitbucketClient(@NotNull BitbucketApi api, @NotNull BitbucketSettings account, @NotNull SettingsHolder settings,
                           @NotNull SecretPrompt prompt, @NotNull FingerprintStore fingerprints, @Nullable DialogParent parent) {
        this.api = api;
        this.account = account;
        this.settings = settings;
        this.prompt = prompt;
        this.fingerprints = fingerprints;
        this.parent = parent;
    }

    @NotNull
    public BitbucketApi getApi() {
        return api;
    }

    @NotNull
    public BitbucketSettings getAccount() {
        return account;
    }

    /**
     * Gets a new access token for the account's refresh token.
     */
    @NotNull
    public NamedTimestamp requestAccessToken() throws IOException {
        SecretValue refreshToken = account.getPassword();
        // The refresh token must load through the prompt and have a value; either failure ends the
        // request before the server is contacted.
        if (!refreshToken.load(prompt) || refreshToken.getValue() == null) {
            throw new IOException("The refresh token of the Bitbucket account is not available.");
        }
        String content = "grant_type=refresh_token&refresh_token=" + URLEncoder.encode(refreshToken.getValue(), StandardCharsets.UTF_8);
        Map response = post(new URL(BitbucketAccounts.tokenUrl(account)), content, false, fingerprints, settings, prompt, parent);
        Object token = response.get("access_token");
        if (!(token instanceof String)) {
            throw new IOException("Invalid access_token type: '" + (token != null ? token.getClass() : "null") + "'");
        }
        Object expiresIn = response.get("expires_in");
        // expires_in is in seconds: 7200 gives 7,200,000 - 60,000 = 7,140,000 ms; a missing or
        // non-numeric value gives 0, so getAccessToken treats the token as expired at once.
        long validMs = expiresIn instanceof Number ? ((Number) expiresIn).longValue() * 1000 - EXPIRY_MARGIN_MS : 0;
        // The caller decides whether to cache the token: getAccessToken stores it on the account,
        // while the authorizer only returns it.
        return new NamedTimestamp((String) token, System.currentTimeMillis() + validMs);
    }

    /**
     * The object the API returns for the path below the API root.
     */
    @NotNull
    public JSONObject get(@NotNull String path) throws IOException {
        // The base URL always ends with a slash, so a base ending in /2.0/ and path user give
        // .../2.0/user.
        return get(new URL(api.getBaseUrl() + path));
    }

    /**
     * The values of all pages the API returns for the path below the API root.
     */
    @NotNull
    public List<JSONObject> getAll(@NotNull String path) throws IOException {
        List<JSONObject> result = new ArrayList<>();
        String next = api.getBaseUrl() + path;
        // Follows the pages until one has no usable next link; each page costs one request and may
        // refresh the token.
        while (next != null) {
            JSONObject page = get(new URL(next));
            Object values = page.get("values");
            // Entries of values that are not JSON objects are skipped, as is a page without a
            // values array.
            if (values instanceof JSONArray) {
                for (Object value : (JSONArray) values) {
                    if (value instanceof JSONObject) {
                        result.add((JSONObject) value);
                    }
                }
            }
            // A missing next link, or one outside the base URL, ends the loop, so paging never
            // leaves the account's API.
            Object link = page.get("next");
            // Further pages are only read from the API itself.
            next = link instanceof String && ((String) link).startsWith(api.getBaseUrl()) ? (String) link : null;
        }
        return result;
    }

    /**
     * Posts the JSON object to the path below the API root as the account and returns the object
     * the API answers with, e.g. the created comment.
     */
    @NotNull
    public JSONObject post(@NotNull String path, @NotNull JSONObject body) throws IOException {
        HttpURLConnection connection = open(new URL(api.getBaseUrl() + path), fingerprints, settings, prompt, parent);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // Fetching the token first may itself post to the token URL before this request is sent.
        connection.setRequestProperty("Authorization", "Bearer " + getAccessToken());
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept", "application/json");
        // The body is written as UTF-8, and closing the stream completes it before readResponse
        // asks for the status.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        return readResponse(connection);
    }

    @NotNull
    private JSONObject get(@NotNull URL url) throws IOException {
        HttpURLConnection connection = open(url, fingerprints, settings, prompt, parent);
        // No request method is set, so HttpURLConnection sends GET.
        connection.setRequestProperty("Authorization", "Bearer " + getAccessToken());
        connection.setRequestProperty("Accept", "application/json");
        return readResponse(connection);
    }

    @NotNull
    private String getAccessToken() throws IOException {
        NamedTimestamp credentials = account.getCredentials();
        // A token whose timestamp is not after now counts as expired; the new one is stored on the
        // account so the following calls reuse it.
        if (credentials == null || credentials.getTimestamp() <= System.currentTimeMillis()) {
            credentials = requestAccessToken();
            account.setCredentials(credentials);
        }
        return credentials.getName();
    }

    /**
     * Posts the content to the URL and returns the JSON object of the response.
     *
     * @param json whether the content is JSON; otherwise it is form data
     */
    @NotNull
    public static Map post(@NotNull URL url, @NotNull String content, boolean json, @NotNull FingerprintStore fingerprints,
                           @NotNull SettingsHolder settings, @NotNull SecretPrompt prompt, @Nullable DialogParent parent) throws IOException {
        HttpURLConnection connection = open(url, fingerprints, settings, prompt, parent);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // The token request sends form data; JSON is for callers passing true.
        connection.setRequestProperty("Content-Type", json ? "application/json" : "application/x-www-form-urlencoded");
        connection.setRequestProperty("Accept", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return readResponse(connection);
    }

    @NotNull
    private static HttpURLConnection open(@NotNull URL url, @NotNull FingerprintStore fingerprints, @NotNull SettingsHolder settings,
                                          @NotNull SecretPrompt prompt, @Nullable DialogParent parent) throws IOException {
        // HttpConnections.open receives the settings and prompt; only HTTPS connections get the
        // fingerprint trust, scoped to this URL's host.
        URLConnection connection = HttpConnections.open(url, settings, prompt);
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(createSocketContext(url.getHost(), fingerprints, parent).getSocketFactory());
        }
        // The cast expects an http or https URL.
        return (HttpURLConnection) connection;
    }

    @NotNull
    private static JSONObject readResponse(@NotNull HttpURLConnection connection) throws IOException {
        int status = connection.getResponseCode();
        // Error bodies are read from the error stream, which can be null, leaving parsed null.
        InputStream stream = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        Object parsed = null;
        if (stream != null) {
            try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                parsed = new JSONParser().parse(reader);
            } catch (ParseException e) {
                // A body that is not JSON fails only a successful response; for an error status
                // the status error below is reported instead.
                if (status < 400) {
                    throw new IOException("Invalid response from " + connection.getURL() + ": " + e.getMessage(), e);
                }
            }
        }
        if (status >= 400) {
            // For example, a 401 whose body has error.message becomes 'Bitbucket request failed
            // (401): ' followed by that message.
            throw new IOException("Bitbucket request failed (" + status + "): " + describeError(parsed, connection.getResponseMessage()));
        }
        // A successful reply must be a JSON object; an array, an empty body or any other value is
        // rejected.
        if (!(parsed instanceof JSONObject)) {
            throw new IOException("Invalid response from " + connection.getURL());
        }
        return (JSONObject) parsed;
    }

    @NotNull
    private static String describeError(@Nullable Object response, @Nullable String fallback) {
        // Tries error.message of the REST API first, then the OAuth error_description, then the
        // HTTP reason phrase.
        if (response instanceof JSONObject) {
            Object error = ((JSONObject) response).get("error");
            if (error instanceof JSONObject && ((JSONObject) error).get("message") instanceof String) {
                return (String) ((JSONObject) error).get("message");
            }
            Object description = ((JSONObject) response).get("error_description");
            if (description instanceof String) {
                return (String) description;
            }
        }
        return fallback != null ? fallback : "unknown error";
    }

    @NotNull
    private static SSLContext createSocketContext(@NotNull String host, @NotNull FingerprintStore fingerprints, @Nullable DialogParent parent) throws IOException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the JVM's default trust store.
            factory.init((KeyStore) null);
            X509TrustManager defaultManager = null;
            // If several X509 trust managers come back, the last one is used.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    defaultManager = (X509TrustManager) manager;
                }
            }
            SSLContext context = SSLContext.getInstance("TLS");
            // A fresh context is made for each connection, because the trust manager is bound to
            // the host and parent of this call.
            context.init(null, new TrustManager[]{new FingerprintTrustManager(Assertions.notNull(defaultManager), host, fingerprints, parent)}, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /**
     * Trusts what Java trusts, and else a certificate whose fingerprint the user accepted.
     */
    private static final class FingerprintTrustManager implements X509TrustManager {
        private final X509TrustManager delegate;
        private final String host;
        private final FingerprintStore fingerprints;
        @Nullable
        private final DialogParent parent;

        FingerprintTrustManager(@NotNull X509TrustManager delegate, @NotNull String host, @NotNull FingerprintStore fingerprints, @Nullable DialogParent parent) {
            this.delegate = delegate;
            this.host = host;
            this.fingerprints = fingerprints;
            this.parent = parent;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            delegate.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // The normal chain validation runs first; fingerprints are consulted only when it
            // fails.
            try {
                delegate.checkServerTrusted(chain, authType);
            } catch (CertificateException e) {
                // Only the leaf certificate is fingerprinted, so an accepted fingerprint trusts
                // that exact certificate for this host.
                String fingerprint = fingerprint(chain[0]);
                if (fingerprint.equals(fingerprints.getFingerprint(host))) {
                    return;
                }
                // Without a parent the user cannot be asked.
                if (parent == null || !askUser(fingerprint)) {
                    // Rethrowing the original exception fails the handshake with Java's own
                    // reason.
                    throw e;
                }
                // Stored so later connections to this host accept the certificate without asking.
                fingerprints.setFingerprint(host, fingerprint);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return delegate.getAcceptedIssuers();
        }

        private boolean askUser(@NotNull String fingerprint) {
            // A one-element array lets the UI-thread lambda hand the answer back.
            final boolean[] accepted = new boolean[1];
            final Display display = Display.getDefault();
            // syncExec blocks the connecting thread until the user answers on the SWT UI thread.
            display.syncExec(() -> {
                Shell shell = display.getActiveShell();
                // Without an active shell, a temporary one owns the dialog and is disposed
                // afterwards, even if open throws.
                Shell owner = shell != null ? shell : new Shell(display);
                MessageBox box = new MessageBox(owner, SWT.ICON_WARNING | SWT.YES | SWT.NO);
                box.setText("Untrusted Certificate");
                box.setMessage("The certificate of " + host + " is not trusted.\n\nSHA-256 fingerprint:\n" + fingerprint
                               + "\n\nDo you want to accept this certificate?");
                try {
                    accepted[0] = box.open() == SWT.YES;
                } finally {
                    if (owner != shell) {
                        owner.dispose();
                    }
                }
            });
            return accepted[0];
        }

        @NotNull
        private static String fingerprint(@NotNull X509Certificate certificate) throws CertificateException {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded());
                StringBuilder result = new StringBuilder();
                for (byte b : digest) {
                    if (result.length() > 0) {
                        result.append(':');
                    }
                    // Each byte becomes two upper-case hex digits joined by colons, so the 32
                    // SHA-256 bytes give 95 characters.
                    result.append(String.format("%02X", b & 0xff));
                }
                return result.toString();
            } catch (GeneralSecurityException e) {
                // Turning a missing algorithm into a CertificateException makes the handshake fail
                // rather than pass.
                throw new CertificateException(e);
            }
        }
    }
}

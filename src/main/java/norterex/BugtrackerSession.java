/*
 * Holds one bug tracker's certificate login, identified by its URL and saved through
 * CredentialsEntry's settings node and credential store. create makes an unsaved session, load
 * rebuilds one from a stored node, and writeSettings writes the url, key path and password back.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Client certificate login for a bug tracker: the PKCS12 key file and its password. A token set by
 * an earlier failed login marks the session as to be asked for again.
 */
public final class BugtrackerSession extends CredentialsEntry {
    @NotNull
    private final String url;
    @Nullable
    private Path path;
    @Nullable
    private SecretValue secret;
    @Nullable
    private String token;

    @NotNull
    public static BugtrackerSession create(@NotNull String url, @Nullable Path path, @NotNull CredentialStore store) {
        BugtrackerSession session = new BugtrackerSession(url, store);
        // The path is set after construction because the constructor for new sessions takes only
        // the URL and store; the password stays unset.
        session.path = path;
        return session;
    }

    @Nullable
    public static BugtrackerSession load(@NotNull SettingsNode config, @NotNull CredentialStore store) {
        String url = config.getString("url", null);
        // A node without a url is not turned into a session, so the settings loader skips that
        // node.
        if (url == null) {
            return null;
        }
        return new BugtrackerSession(config, store, url);
    }

    private BugtrackerSession(@NotNull String url, @NotNull CredentialStore store) {
        super(store);
        this.url = url;
    }

    private BugtrackerSession(@NotNull SettingsNode config, @NotNull CredentialStore store, @NotNull String url) {
        super(config, store);
        this.url = url;
        this.path = PartWriter.readPath("file", config);
        this.secret = loadSecret("password");
    }

    @Override
    protected void writeSettings(@NotNull SettingsNode settings) {
        settings.putString("url", url);
        PartWriter.writePath("file", path, settings);
        storeSecret(settings, "password", secret);
    }

    @NotNull
    public String getUrl() {
        return url;
    }

    @Nullable
    public synchronized Path getPath() {
        return path;
    }

    public synchronized void setPath(@Nullable Path path) {
        this.path = path;
        // Only a session already bound to a settings node writes the path through at once;
        // otherwise the path waits until the settings are written.
        if (config != null) {
            PartWriter.writePath("file", path, config);
        }
    }

    @NotNull
    public synchronized SecretValue getSecret() {
        // The secret is refreshed through reloadSecret on every call, and the result replaces the
        // kept value.
        secret = reloadSecret("password", secret);
        return secret;
    }

    @Nullable
    public synchronized String getToken() {
        return token;
    }

    public synchronized void setToken(@Nullable String token) {
        this.token = token;
    }
}

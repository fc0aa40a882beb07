/*
 * Credential entry for one bugtracker key, holding a username, a password kept as a SecretValue
 * and a token held only in memory. It is built either fresh through create or from a SettingsNode
 * through load, which reads the username and the password secret. writeSettings persists the url,
 * username and password but not the token. All accessors synchronize on the instance.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BugtrackerCredentials extends CredentialsEntry {

    private final String url;

    @Nullable
    private String username;

    @Nullable
    private SecretValue password;

    @Nullable
    private String token;

    public static BugtrackerCredentials create(String url, CredentialStore credentialStore) {
        return new BugtrackerCredentials(url, credentialStore);
    }

    @Nullable
    public static BugtrackerCredentials load(SettingsNode config, CredentialStore credentialStore) {
        // A node without a url is rejected with null instead of producing an entry.
        String url = config.getString("url", null);
        if (url == null) {
            return null;
        }

        return new BugtrackerCredentials(config, credentialStore, url);
    }

    private BugtrackerCredentials(@NotNull String url, CredentialStore credentialStore) {
        super(credentialStore);
        this.url = url;
    }

    private BugtrackerCredentials(SettingsNode config, CredentialStore credentialStore, String url) {
        super(credentialStore);
        this.config = config;
        this.url = url;

        // username is still null at this point, so the fallback when the key is absent is null.
        this.username = config.getString("username", this.username);
        this.password = loadSecret("password");
    }

    @Override
    protected void writeSettings(SettingsNode config) {
        config.putString("url", url);

        PartWriter.writeString("username", username, config);

        storeSecret(config, "password", password);
    }

    public synchronized String getUrl() {
        return url;
    }

    public synchronized boolean hasPassword() {
        return (password != null);
    }

    @Nullable
    public synchronized String getUsername() {
        return username;
    }

    public synchronized void setUsername(String username) {
        // Written through to the settings node at once when config is set; otherwise the value
        // stays in memory until writeSettings.
        this.username = username;
        if (config != null) {
            PartWriter.writeString("username", username, config);
        }
    }

    @NotNull
    public synchronized SecretValue getPassword() {
        // Each call replaces the cached field with reloadSecret's result. hasPassword reads only
        // the field, so on an entry from create it stays false until this getter runs.
        password = reloadSecret("password", password);
        return password;
    }

    @Nullable
    public synchronized String getToken() {
        return token;
    }

    public synchronized void setToken(@Nullable String token) {
        // Lives only in memory; writeSettings does not persist it.
        this.token = token;
    }

    public synchronized void persistPassword() {
        storeSecret(password);
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * User and password asked for an HTTP(S) base URL; the password lives in the credential store.
 */
public final class HttpPassword extends CredentialsEntry {

    @NotNull
    private final String url;
    @Nullable
    private final String user;
    @NotNull
    private SecretValue password;

    public HttpPassword(@NotNull CredentialStore store, @NotNull String url, @Nullable String user) {
        super(store);
        this.url = url;
        this.user = user;
        this.password = store.create();
    }

    private HttpPassword(@NotNull SettingsNode node, @NotNull CredentialStore store, @NotNull String url, @Nullable String user) {
        super(node, store);
        this.url = url;
        this.user = user;
        this.password = loadSecret("password");
    }

    /**
     * Reads a stored password; null for a node without URL.
     */
    @Nullable
    public static HttpPassword load(@NotNull SettingsNode node, @NotNull CredentialStore store) {
        final String url = node.getString("url", null);
        if (url == null) {
            return null;
        }
        return new HttpPassword(node, store, url, node.getString("user", null));
    }

    @Override
    protected void writeSettings(@NotNull SettingsNode settings) {
        settings.setString("url", url);
        settings.setString("user", user);
        storeSecret(settings, "password", password);
    }

    @NotNull
    public String getUrl() {
        return url;
    }

    @Nullable
    public String getUser() {
        return user;
    }

    @NotNull
    public synchronized SecretValue getPassword() {
        password = reloadSecret("password", password);
        return password;
    }

    /**
     * The settings node the password is stored in, or null while it is not stored.
     */
    @Nullable
    public SettingsNode getNode() {
        return getSettings();
    }

    /**
     * Stores the password in the node, or detaches it from its node for null.
     */
    public synchronized void setNode(@Nullable SettingsNode node) {
        if (node == null) {
            config = null;
        } else {
            loadSettings(node);
        }
    }

    @Override
    public String toString() {
        return url;
    }
}

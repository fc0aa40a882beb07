/*
 * Holds the settings of one GitHub account: the account name, password, optional root and API
 * URLs, an SSL client certificate path and its password, and a switch for OAuth repository
 * authentication. load reads a settings node, and the private constructor reads each key from it.
 * writeSettings writes the same keys back. Each setter updates its field and, when config is
 * non-null, writes the new value to it at once. The two secrets are created lazily through
 * getOrCreate, and save then hands the certificate password to setStore.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final public class GitHubSettings extends AbstractRemote implements TokenCredentials {
    private static final JdkLogger log = LoggerFactory.getLogger("norterex.hostingprovider");

    @NotNull
    public static RemoteUri toApiUrl(@NotNull RemoteUri rootUrl) {
        // The API URL is the root URL with the relative path api/v3 resolved against it.
        final RemoteUri apiUrl = RemoteUri.resolve(rootUrl, RepoPath.fromRelative("api/v3"));

        return apiUrl;
    }

    // Load the domain specific settings
    @Nullable
    public static GitHubSettings load(@NotNull SettingsNode root, @NotNull CredentialStore store) {
        final String name = root.getString("name", null);
        // A node without a name key counts as unconfigured, and no settings object is built for
        // it.
        if (name == null) {
            // Not configured
            return null;
        }

        return new GitHubSettings(name, root, store);
    }

    @Nullable private String account;

    @Nullable private SecretValue password;

    // GitHub Enterprise instance? URL is like https://[server]/
    @Nullable private RemoteUri rootUrl;
    // API target; derived from rootUrl if only the latter is configured
    @Nullable private RemoteUri apiUrl;

    // Optional path to SSL client certificate
    @Nullable private Path sslClientCertificate;

    // The password for accessing the SSL client certificate
    @Nullable private SecretValue sslClientCertificatePassword;

    // Allows disabling OAuth-based repository authentication
    private boolean useOAuthRepositoryAuthentication = true;

    public GitHubSettings(@NotNull CredentialStore store) {
        super(store);
    }

    private GitHubSettings(@NotNull String uniqueName, @NotNull SettingsNode root, @NotNull CredentialStore store) {
        super(uniqueName, root, store);

        // If the account key is missing, the domain key's value is used; if both are missing, the
        // account is null.
        account = root.getString("account", root.getString("domain", null));

        password = loadValue(root, "password");

        rootUrl = loadUrl(root, "rootUrl");
        apiUrl = loadUrl(root, "apiUrl");
        // An explicit apiUrl wins. Only when rootUrl is present alone is the API URL derived from
        // it, and writeSettings then writes that derived value as apiUrl.
        if (rootUrl != null && apiUrl == null) {
            // Fix possibly incomplete settings
            apiUrl = toApiUrl(rootUrl);
        }

        sslClientCertificate = PartWriter.readPath("sslClientCertificate", root);
        sslClientCertificatePassword = loadValue(root, "sslClientCertificatePassword");
        // The field's initial true is the default when the key is absent.
        useOAuthRepositoryAuthentication = root.getBoolean("useOAuthRepositoryAuthentication", useOAuthRepositoryAuthentication);
    }

    @NotNull
    @Override
    public String getProviderId() {
        return "github";
    }

    @Override
    public boolean isConfigured() {
        // Both an account and a password that holds a value are required. Root and API URLs play
        // no part here.
        return account != null && SecretUtils.hasValue(password);
    }

    @Override
    public SecretValue getCredentials() {
        // Going through getPassword means this call can create the password secret when it is
        // still null.
        return getPassword();
    }

    @Override
    protected void writeSettings(SettingsNode root) {
        super.writeSettings(root);

        PartWriter.write("account", account, root);

        saveValue(root, "password", password);

        PartWriter.write("rootUrl", rootUrl != null ? rootUrl.toString() : null, root);
        PartWriter.write("apiUrl", apiUrl != null ? apiUrl.toString() : null, root);

        PartWriter.write("sslClientCertificate", sslClientCertificate, root);
        saveValue(root, "sslClientCertificatePassword", sslClientCertificatePassword);

        root.putBoolean("useOAuthRepositoryAuthentication", useOAuthRepositoryAuthentication);
    }

    @Override
    public void save() {
        super.save();

        // The getter is used rather than the field, so the certificate password is created through
        // getOrCreate before it is passed to setStore.
        setStore(getSslClientCertificatePassword());
    }

    // Account name
    @Nullable
    public String getAccount() {
        return account;
    }

    public void setAccount(@Nullable String account) {
        this.account = account;

        // Without a config node, the change stays in the field only.
        if (config != null) {
            PartWriter.write("account", account, config);
        }
    }

    // Has a password been set earlier?
    public boolean isPasswordSet() {
        // A password counts as set if it has a stored value or a held value; a null password never
        // counts.
        return password != null && (password.hasStoredValue() || password.hasValue());
    }

    @NotNull
    public SecretValue getPassword() {
        // The result of getOrCreate replaces the field, so a secret created here is kept for later
        // calls.
        password = getOrCreate(password, config, "password");
        return password;
    }

    @Nullable
    public RemoteUri getRootUrl() {
        return rootUrl;
    }

    public void setRootUrl(@Nullable RemoteUri rootUrl) {
        this.rootUrl = rootUrl;

        if (config != null) {
            saveUrl("rootUrl", rootUrl, config);
        }
    }

    @Nullable
    public RemoteUri getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(@Nullable RemoteUri apiUrl) {
        this.apiUrl = apiUrl;

        if (config != null) {
            PartWriter.write("apiUrl", apiUrl != null ? apiUrl.toString() : null, config);
        }
    }

    @Nullable
    public Path getSslClientCertificate() {
        return sslClientCertificate;
    }

    public void setSslClientCertificate(@Nullable Path sslClientCertificate) {
        this.sslClientCertificate = sslClientCertificate;

        if (config != null) {
            PartWriter.write("sslClientCertificate", sslClientCertificate, config);
        }
    }

    // The password to decode the sslClientCertificate
    public SecretValue getSslClientCertificatePassword() {
        // Same lazy creation as getPassword, under the sslClientCertificatePassword key.
        sslClientCertificatePassword = getOrCreate(sslClientCertificatePassword, config, "sslClientCertificatePassword");

        return sslClientCertificatePassword;
    }

    public boolean isUseOAuthRepositoryAuthentication() {
        return useOAuthRepositoryAuthentication;
    }

    public void setUseOAuthRepositoryAuthentication(boolean useOAuthRepositoryAuthentication) {
        this.useOAuthRepositoryAuthentication = useOAuthRepositoryAuthentication;

        if (config != null) {
            // Like the other setters, this writes through only when config is non-null.
            config.putBoolean("useOAuthRepositoryAuthentication", useOAuthRepositoryAuthentication);
        }
    }
}

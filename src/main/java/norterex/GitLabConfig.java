/*
 * Holds the settings of one GitLab remote and keeps them in step with a SettingsNode. The private
 * constructor reads each key once, and writeSettings writes them all back. Each setter also writes
 * its own key at once when the object is bound to a node. The password and the certificate
 * password are SecretValue objects created lazily through getOrCreate, so their getters may create
 * the value on first call. isConfigured and getCredentials are what callers use to decide whether
 * the remote can be used and to fetch its secret.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * GitLab remote settings: account, password, root URL, client certificate and its password, plus
 * the OAuth flag. They are read from a SettingsNode node and written back to it.
 */
public final class GitLabConfig extends AbstractRemote implements TokenCredentials {
    /**
     * Returns null, not an exception, when the node has no "name" key, so callers must skip such
     * nodes. Both arguments are checked first, and a null one throws IllegalArgumentException.
     */
    @Nullable public static GitLabConfig load(@NotNull final SettingsNode config, @NotNull final CredentialStore context) {
        if (config == null) {
            throwNullArgument(0);
        }
        if (context == null) {
            throwNullArgument(1);
        }
        final String name = config.getString("name", null);
        if (name == null) {
            return null;
        }
        return new GitLabConfig(name, config, context);
    }

    @Nullable private String account;
    @Nullable private SecretValue password;
    @Nullable private RemoteUri rootUrl;
    @Nullable private Path sslClientCertificate;
    @Nullable private SecretValue sslClientCertificatePassword;
    /**
     * Defaults to true for a config built without a node, and also when a stored node lacks the
     * key (see the constructor's getBoolean default).
     */
    private boolean useOAuthRepositoryAuthentication = true;

    /**
     * Creates an unnamed config with every setting unset and the OAuth flag on; index 2 reports as
     * argument "0", its position in this constructor.
     */
    public GitLabConfig(@NotNull final CredentialStore context) {
        super(context);
        if (context == null) {
            throwNullArgument(2);
        }
    }

    private GitLabConfig(
            @NotNull final String name, @NotNull final SettingsNode config, @NotNull final CredentialStore context
    ) {
        super(name, config, context);
        if (name == null) {
            throwNullArgument(3);
        }
        if (config == null) {
            throwNullArgument(4);
        }
        if (context == null) {
            throwNullArgument(5);
        }
        // The "domain" key is only a fallback read when "account" is absent, while writeSettings
        // and setAccount write back under "account" only.
        account = config.getString("account", config.getString("domain", null));
        password = loadValue(config, "password");
        rootUrl = loadUrl(config, "rootUrl");
        sslClientCertificate = PartWriter.readPath("sslClientCertificate", config);
        sslClientCertificatePassword = loadValue(config, "sslClientCertificatePassword");
        useOAuthRepositoryAuthentication = config.getBoolean("useOAuthRepositoryAuthentication", true);
    }

    @Override
    @NotNull
    public String getProviderId() {
        return "gitlab";
    }

    @Override
    public boolean isConfigured() {
        // Needs a non-null account and a password that SecretValues.isSet accepts; a stored-only
        // password does not count here, unlike in hasPassword.
        return account != null && SecretValues.isSet(password);
    }

    @Override
    public SecretValue getCredentials() {
        // Goes through getPassword, so asking for credentials may create and cache the password
        // value.
        return getPassword();
    }

    @Override
    public void save() {
        // The superclass save runs first; then the certificate password is fetched, which creates
        // it if still null, and passed to setStore.
        super.save();
        setStore(getSslClientCertificatePassword());
    }

    @Override
    protected void writeSettings(final SettingsNode config) {
        super.writeSettings(config);
        PartWriter.writeString("account", account, config);
        saveValue(config, "password", password);
        saveUrl("rootUrl", rootUrl, config);
        PartWriter.writePath("sslClientCertificate", sslClientCertificate, config);
        saveValue(config, "sslClientCertificatePassword", sslClientCertificatePassword);
        config.putBoolean("useOAuthRepositoryAuthentication", useOAuthRepositoryAuthentication);
    }

    @Nullable
    public String getAccount() {
        return account;
    }

    /**
     * Setters always update the field but write to the node only when config is non-null; without
     * a node the change stays in memory until writeSettings is called with one.
     */
    public void setAccount(@Nullable final String account) {
        this.account = account;
        if (config != null) {
            PartWriter.writeString("account", account, config);
        }
    }

    public boolean hasPassword() {
        // A password that is stored but not yet set in memory still counts as present here.
        return password != null && (password.isSet() || password.isStored());
    }

    @NotNull
    public SecretValue getPassword() {
        // When the field is null, getOrCreate builds the value from the "password" key of config.
        // The result is cached in the field, so later calls return the same object.
        password = getOrCreate(password, config, "password");
        if (password == null) {
            // Index 6 selects the IllegalStateException branch of throwNullArgument, because here
            // a return value, not an argument, is null.
            throwNullArgument(6);
        }
        return password;
    }

    @Nullable public RemoteUri getRootUrl() {
        return rootUrl;
    }

    public void setRootUrl(@Nullable final RemoteUri rootUrl) {
        this.rootUrl = rootUrl;
        if (config != null) {
            saveUrl("rootUrl", rootUrl, config);
        }
    }

    @Nullable public Path getSslClientCertificate() {
        return sslClientCertificate;
    }

    public void setSslClientCertificate(@Nullable final Path sslClientCertificate) {
        this.sslClientCertificate = sslClientCertificate;
        if (config != null) {
            PartWriter.writePath("sslClientCertificate", sslClientCertificate, config);
        }
    }

    public SecretValue getSslClientCertificatePassword() {
        // Same lazy creation and caching as getPassword, under the "sslClientCertificatePassword"
        // key, but without the null check on the result.
        sslClientCertificatePassword = getOrCreate(sslClientCertificatePassword, config, "sslClientCertificatePassword");
        return sslClientCertificatePassword;
    }

    public boolean isUseOAuthRepositoryAuthentication() {
        return useOAuthRepositoryAuthentication;
    }

    public void setUseOAuthRepositoryAuthentication(final boolean useOAuthRepositoryAuthentication) {
        this.useOAuthRepositoryAuthentication = useOAuthRepositoryAuthentication;
        if (config != null) {
            config.putBoolean("useOAuthRepositoryAuthentication", useOAuthRepositoryAuthentication);
        }
    }

    /*
     * Compiled code handling
     */
    private static void throwNullArgument(final int i) {
        // Builds and throws the exception for a failed null check. Index 6 gives
        // IllegalStateException with the null-return message; every other index gives
        // IllegalArgumentException naming an argument position.
        final String message;
        final Object[] objArr;
        switch (i) {
            case 6:
                message = "@NotNull method must not return null";
                objArr = new Object[0];
                break;
            default:
                message = "Argument %s for @NotNull parameter must not be null";
                objArr = new Object[1];
                break;
        }
        // Maps each check index to the argument's position in its own method: 0, 2 and 3 fall to
        // "0", 1 and 4 give "1", 5 gives "2". For example, index 4 (null config in the private
        // constructor) yields "Argument 1 for @NotNull parameter must not be null".
        switch (i) {
            case 1:
            case 4:
                objArr[0] = "1";
                break;
            case 5:
                objArr[0] = "2";
                break;
            case 6:
                break;
            default:
                objArr[0] = "0";
                break;
        }
        final String format = String.format(message, objArr);
        switch (i) {
            case 6:
                throw new IllegalStateException(format);
            default:
                throw new IllegalArgumentException(format);
        }
    }
}

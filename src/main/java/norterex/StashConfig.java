/*
 * Holds the settings for one Bitbucket Server remote: root URL, account, password, and an optional
 * SSL client certificate with its password. fromSettings reads these from a SettingsNode and
 * writeSettings writes them back. The setters for account, root URL and certificate also write
 * straight through to config when a settings node is attached. Both secrets are fetched lazily
 * through getOrCreate, so their getters can replace the stored field.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StashConfig extends AbstractRemote {

    @Nullable private String account;
    @Nullable private SecretValue password;
    /**
     * Not set by the public constructor, so it stays null there; this is why getRootUrlOrNull
     * exists and why StashOperation filters configs on it.
     */
    private RemoteUri rootUrl;
    @Nullable private Path sslClientCertificate;
    @Nullable private SecretValue sslClientCertificatePassword;

    @Nullable
    public static StashConfig fromSettings(@NotNull SettingsNode settings, @NotNull CredentialStore repositoryKey) {
        // Name and root URL are both required; if either is missing, the node is skipped by
        // returning null instead of throwing.
        String name = settings.getString("name", null);
        RemoteUri rootUrl = loadUrl(settings, "rootUrl");
        if (name != null && rootUrl != null) {
            return new StashConfig(name, rootUrl, settings, repositoryKey);
        } else {
            return null;
        }
    }

    public StashConfig(@NotNull CredentialStore repositoryKey) {
        super(repositoryKey);
    }

    private StashConfig(@NotNull String name, @NotNull RemoteUri rootUrl, @NotNull SettingsNode settings,
                        @NotNull CredentialStore repositoryKey) {
        super(name, settings, repositoryKey);
        this.rootUrl = rootUrl;
        // Reads the "account" key first and falls back to "domain"; for example, a node with only
        // domain set uses that value as the account.
        this.account = settings.getString("account", settings.getString("domain", account));
        this.password = loadValue(settings, "password");
        this.sslClientCertificate = PartWriter.readPath("sslClientCertificate", settings);
        this.sslClientCertificatePassword = loadValue(settings, "sslClientCertificatePassword");
    }

    @NotNull
    @Override
    public String getProviderId() {
        return "stash";
    }

    @Override
    public boolean isConfigured() {
        // Needs both an account and a password that SecretValues.isSet accepts;
        // hasUsableCredentials checks the password alone, with a different test.
        return account != null && SecretValues.isSet(password);
    }

    @Override
    public SecretValue getPassword() {
        // getOrCreate may return another SecretValue, so the result is stored back; later calls
        // and writeSettings then use the same object.
        password = getOrCreate(password, config, "password");
        return password;
    }

    @Override
    public void save() {
        super.save();
        // Runs after the base save and goes through the getter, so getOrCreate fills the
        // certificate password field before setStore gets it.
        setStore(getSslClientCertificatePassword());
    }

    @Override
    protected void writeSettings(SettingsNode settings) {
        super.writeSettings(settings);
        PartWriter.writeString("account", account, settings);
        saveValue(settings, "password", password);
        saveUrl("rootUrl", rootUrl, settings);
        PartWriter.writePath("sslClientCertificate", sslClientCertificate, settings);
        saveValue(settings, "sslClientCertificatePassword", sslClientCertificatePassword);
    }

    /**
     * Login account
     */
    @Nullable
    public String getAccount() {
        return account;
    }

    public void setAccount(@Nullable String account) {
        this.account = account;
        // Writes through only when a settings node is attached; otherwise the value stays in
        // memory until writeSettings runs.
        if (config != null) {
            PartWriter.writeString("account", account, config);
        }
    }

    public boolean hasUsableCredentials() {
        // Usable when the password holds a value or is kept in a store; unlike isConfigured, no
        // account is required.
        return password != null && (password.hasValue() || password.isStored());
    }

    @NotNull
    public RemoteUri getRootUrl() {
        return rootUrl;
    }

    /**
     * Returns the same field as getRootUrl but admits null, which is the case for configs built
     * with the public constructor.
     */
    @Nullable
    public RemoteUri getRootUrlOrNull() {
        return rootUrl;
    }

    public void setRootUrl(@NotNull RemoteUri rootUrl) {
        this.rootUrl = rootUrl;
        if (config != null) {
            saveUrl("rootUrl", rootUrl, config);
        }
    }

    @Nullable
    public Path getSslClientCertificate() {
        return sslClientCertificate;
    }

    public void setSslClientCertificate(@Nullable Path sslClientCertificate) {
        this.sslClientCertificate = sslClientCertificate;
        if (config != null) {
            PartWriter.writePath("sslClientCertificate", sslClientCertificate, config);
        }
    }

    public SecretValue getSslClientCertificatePassword() {
        this.sslClientCertificatePassword =
                getOrCreate(sslClientCertificatePassword, config, "sslClientCertificatePassword");
        return sslClientCertificatePassword;
    }
}

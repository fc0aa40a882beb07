/*
 * Answers SVNKit's authentication callbacks from the CredentialRegistry and, when a dialog parent
 * exists, from prompts. Each load method finds the stored entry under the realm, first moving any
 * entry stored under the URL string to the realm key. On a first attempt it returns that entry
 * without asking if it was accepted and its secret is available; otherwise it prompts. Every
 * returned handle is kept in a map until the matching store call removes it. That call marks the
 * entry accepted by whether errorMessage is null and keeps the error per realm, so the next prompt
 * for that realm can show it. Proxy values come from per-host SVNKit options, falling back to the
 * global proxy settings.
 */
package norterex;

import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import com.miratra.dvcs.transport.ssh.SshClientPreference;
import com.miratra.dvcs.transport.ssh.SshCredential;
import com.miratra.dvcs.transport.ssh.SshCredentialDialog;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.internal.wc.DefaultSVNHostOptionsProvider;
import org.tmatesoft.svn.core.internal.wc.ISVNHostOptions;
import org.tmatesoft.svn.core.io.ISVNTunnelProvider;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

public final class SvnAuthenticationManager implements SvnAuthCallback {
    private static final JdkLogger log = LoggerFactory.getLogger("norterex.svn.authentication");
    /**
     * Read once at class load. "svn.localUsername" comes first, then "svn.local-username", then
     * Settings.USER_NAME.
     */
    private static final String defaultUsername = Settings.getString("svn.localUsername", Settings.getString("svn.local-username", Settings.USER_NAME));
    /**
     * Handle maps from each object handed to SVNKit to the registry entry it came from.
     * toCredentialHandle, toSslHandle and toSshHandle fill them, and the store methods empty them.
     */
    private final Map<SslCredentials, SvnStoredCredentials> credentialsByHandle = new HashMap();
    private final Map<UserPassCredentials, Realm> sslHandles = new HashMap();
    private final Map<SshCredentials, SshCredential> tunnelHandles = new HashMap();
    /**
     * Error text from the last failed attempt per realm, for SVN passwords, client certificates
     * and SSH respectively. A failure puts it, a success removes it, and the next prompt for the
     * realm consumes it.
     */
    private final Map<String, String> pendingCredentials = new HashMap();
    private final Map<String, String> pendingSslDecisions = new HashMap();
    private final Map<String, String> pendingRealms = new HashMap();
    final CredentialRegistry repositoryStore;
    final ClientCertificate preferences;
    private final SshClientPreference tunnelFactory;
    private final SettingsHolder proxySettings;
    final DialogParent interaction;
    private final DefaultSVNHostOptionsProvider hostOptions;

    public SvnAuthenticationManager(@NotNull CredentialRegistry repositoryStore, @Nullable ClientCertificate preferences, @NotNull SshClientPreference tunnelFactory, @NotNull SettingsHolder proxySettings, @Nullable DialogParent interaction) {
        this.repositoryStore = repositoryStore;
        this.preferences = preferences;
        this.tunnelFactory = tunnelFactory;
        this.proxySettings = proxySettings;
        this.interaction = interaction;
        this.hostOptions = new DefaultSVNHostOptionsProvider();
    }

    @Override
    @Nullable
    public String getRealm(RepositoryUrl url) {
        // Returns the proxy host: the per-host one from SVNKit's options when set, else the global
        // setting.
        ISVNHostOptions options = this.hostOptions.getHostOptions(url.toSvnUrl());
        String realm = options != null ? options.getProxyHost() : null;
        return realm != null ? realm : this.proxySettings.getProxyHost();
    }

    @Override
    public int getRetryCount(RepositoryUrl url) {
        // Returns the proxy port. The per-host port is used only when the host options name a
        // proxy host. A port that is non-numeric or null makes parseInt throw
        // NumberFormatException, which yields 0. For example, "8080" gives 8080 and "abc" gives 0.
        try {
            ISVNHostOptions options = this.hostOptions.getHostOptions(url.toSvnUrl());
            if (options != null && options.getProxyHost() != null) {
                return Integer.parseInt(options.getProxyPort());
            }
        } catch (NumberFormatException e) {
            return 0;
        }

        return this.proxySettings.getProxyPort();
    }

    @Override
    @Nullable
    public String getUserName(RepositoryUrl url) {
        ISVNHostOptions options = this.hostOptions.getHostOptions(url.toSvnUrl());
        // Host options win only when they name a proxy host. Then their user name is returned even
        // if null, with no fallback to the global one.
        return options != null && options.getProxyHost() != null ? options.getProxyUserName() : this.proxySettings.getProxyUserName();
    }

    @Override
    @Nullable
    public String getPassword(RepositoryUrl url) {
        ISVNHostOptions options = this.hostOptions.getHostOptions(url.toSvnUrl());
        // Chosen by the same rule as getUserName, so the user name and password always come from
        // the same source.
        return options != null && options.getProxyHost() != null ? options.getProxyPassword() : this.proxySettings.getProxyPassword();
    }

    @Override
    public void storeUserName(RepositoryUrl url, String userName) {
    }

    @Override
    @Nullable
    public SshCredentials loadSshCredentials(RepositoryUrl rootUrl, String realm, boolean first) {
        ResourceManager.checkThread();
        // SSH entries are looked up by the URL's user name and host, not by realm.
        SshCredential connection = this.repositoryStore.findSshCredential(rootUrl.getUserName(), rootUrl.getHost());
        // Prompting is skipped only on the first attempt, and only for an accepted entry whose
        // secret is known or can be loaded through the preferences. With a key file, that secret
        // is the key's passphrase from the registry; without one, it is the connection password.
        // If either check fails, control falls through to the prompt.
        if (first && connection != null && connection.isAccepted()) {
            Path sshKey = connection.getKeyFile();
            if (sshKey != null) {
                SecretValue password = this.repositoryStore.getKeyPassword(sshKey);
                if (password.isKnown() || password.load(this.preferences)) {
                    return this.toSshHandle(connection);
                }
            } else {
                SecretValue keyValue = connection.getPassword();
                if (keyValue.isKnown() || keyValue.load(this.preferences)) {
                    return this.toSshHandle(connection);
                }
            }
        }

        // Without a dialog parent no prompt is possible, so null tells the caller there are no
        // credentials.
        if (this.interaction == null) {
            return null;
        } else {
            // The prompt is prefilled with the stored user name when an entry exists, otherwise
            // with the URL's. The removed error text goes into the task's realm slot and is shown
            // at most once.
            String userName = connection != null ? connection.getUserName() : rootUrl.getUserName();
            String fingerprint = this.pendingRealms.remove(realm);
            SshConnectTask task = new SshConnectTask(this, rootUrl, userName, fingerprint, connection);
            SshCredentialDialog connectionData = task.showAndGetResult();
            // A null dialog result returns null and leaves the registry untouched.
            if (connectionData == null) {
                return null;
            } else {
                SshCredential connection2 = connectionData.getCredential();
                // The entered credential is stored before the server has verified it.
                // storeSshCredentials sets its accepted flag afterwards.
                this.repositoryStore.addSshCredential(connection2);
                return this.toSshHandle(connection2);
            }
        }
    }

    @Override
    public void storeSshCredentials(RepositoryUrl url, String realm, SshCredentials handle, String errorMessage) {
        // The handle must come from this manager's loadSshCredentials and must not have been
        // stored yet; otherwise the assertion fails.
        SshCredential connection = this.tunnelHandles.remove(handle);
        Assertions.assertNotNull(connection);
        connection.setAccepted(errorMessage == null);
        if (errorMessage == null) {
            this.pendingRealms.remove(realm);
        } else {
            this.pendingRealms.put(realm, errorMessage);
        }

    }

    @Override
    @Nullable
    public SslCredentials loadSslCredentials(RepositoryUrl rootUrl, String realm, boolean first) {
        // An entry under the URL string is moved to the realm key the first time, so later lookups
        // by realm find it directly.
        SvnStoredCredentials credential = this.repositoryStore.findSvnCredential(realm);
        if (credential == null) {
            credential = this.repositoryStore.findSvnCredential(rootUrl.toString());
            if (credential != null) {
                this.repositoryStore.removeSvnCredential(rootUrl.toString());
                this.repositoryStore.addSvnCredential(SvnStoredCredentials.copyWithRealm(realm, credential));
            }
        }

        // The stored password is returned without a prompt only on the first attempt, when the
        // entry is marked saved and its password is known or loadable.
        if (first && credential != null && credential.isCredentialsSaved()) {
            if (log.isDebugEnabled()) {
                log.debug("Valid credential found for url=" + rootUrl + ";realm=" + realm);
            }

            SecretValue password = credential.getPassword();
            if (password.isKnown() || password.load(this.preferences)) {
                return this.toCredentialHandle(credential);
            }
        }

        // The debug line explains why no stored credential was returned, listing the saved flag,
        // whether the password is known and whether it is stored.
        if (log.isDebugEnabled()) {
            StringBuilder sb = new StringBuilder();
            sb.append("realm=").append(realm).append(";");
            sb.append("first=").append(first).append(";");
            if (credential == null) {
                sb.append("existingCredential=null");
            } else {
                sb.append("accepted=").append(credential.isCredentialsSaved()).append(";");
                sb.append("passwordKnown=");
                SecretValue password = credential.getPassword();
                sb.append(password.isKnown()).append(";");
                sb.append("passwordStored=");
                sb.append(password.isStored()).append(";");
            }

            log.debug(sb.toString());
        }

        if (this.interaction == null) {
            return null;
        } else {
            // The removed error text goes into CredentialsRequestTask's userName slot.
            String fingerprint = this.pendingCredentials.remove(realm);
            CredentialsRequestTask task = new CredentialsRequestTask(this, rootUrl, fingerprint, realm, credential);
            SvnCredentialsPage dialog = task.showAndGetResult();
            if (dialog == null) {
                return null;
            } else {
                SvnStoredCredentials updatedCredential = dialog.getCredentials();
                // Marked saved before the server answers. storeSslCredentials clears the flag
                // again if the attempt fails.
                updatedCredential.setCredentialsSaved(true);
                this.repositoryStore.addSvnCredential(updatedCredential);
                return this.toCredentialHandle(updatedCredential);
            }
        }
    }

    @Override
    public void storeSslCredentials(RepositoryUrl url, String realm, SslCredentials handle, String errorMessage) {
        if (log.isDebugEnabled()) {
            log.debug("Acknowledge url=" + url + ";realm=" + realm + ";errorMessage=" + errorMessage);
        }

        // An unknown handle only logs a warning. Unlike storeUserPassCredentials, it does not
        // record the error for the realm in that case.
        SvnStoredCredentials credential = this.credentialsByHandle.remove(handle);
        if (credential == null) {
            log.warn("No credentials for " + url + " mapped.");
        } else {
            credential.setCredentialsSaved(errorMessage == null);
            if (errorMessage == null) {
                this.pendingCredentials.remove(realm);
            } else {
                this.pendingCredentials.put(realm, errorMessage);
            }
        }

    }

    @Override
    public TunnelSpec getTunnelSpec(RepositoryUrl url, boolean promptInvitation) {
        // The URL's tunnel user name wins, otherwise defaultUsername.
        return new TunnelSpec(url.getTunnelUserName() != null ? url.getTunnelUserName() : defaultUsername);
    }

    @Override
    public void setTunnelSpec(RepositoryUrl url, TunnelSpec spec, String errorMessage) {
    }

    @Override
    public boolean acceptCertificate(RepositoryUrl url, String realm, X509Certificate[] chain, String failureText) {
        // Only the first certificate of the chain is fingerprinted, so the chain must not be
        // empty.
        FingerprintRealm sslClientCertificate = FingerprintRealm.create(realm, chain[0]);
        FingerprintRealm storedCertificate = this.repositoryStore.findSvnSslFingerprint(realm);
        // An entry under a URL key is moved to the realm key only when it matches the presented
        // certificate. Otherwise the comparison below uses the old entry, so a changed certificate
        // is still reported, and the new fingerprint is stored only once the user accepts it.
        if (storedCertificate == null) {
            storedCertificate = this.repositoryStore.findSvnSslFingerprint(url.toString());
            if (storedCertificate != null && FingerprintRealm.equalFingerprints(sslClientCertificate, storedCertificate)) {
                this.repositoryStore.removeSvnSslFingerprint(url.toString());
                this.repositoryStore.addSvnSslFingerprint(sslClientCertificate);
            }
        }

        // A match with the stored fingerprint accepts without asking. A mismatch or a missing
        // entry needs user confirmation, and without a dialog parent it is rejected.
        if (storedCertificate != null && FingerprintRealm.equalFingerprints(sslClientCertificate, storedCertificate)) {
            return true;
        } else if (this.interaction == null) {
            return false;
        } else {
            // A null storedCertificate produces the "new fingerprint" dialog, and an existing one
            // produces the "changed" warning.
            SslFingerprintTask task = new SslFingerprintTask(this, storedCertificate, url, sslClientCertificate);
            boolean accepted = task.showAndConfirm();
            if (!accepted) {
                return false;
            } else {
                // Only an accepted fingerprint is written, replacing the stored one for this
                // realm.
                this.repositoryStore.addSvnSslFingerprint(sslClientCertificate);
                return true;
            }
        }
    }

    @Override
    @Nullable
    public UserPassCredentials loadUserPassCredentials(RepositoryUrl url, String realm, boolean first) {
        // Client certificate settings are found by realm and, failing that, by URL string, which
        // is then moved to the realm key as in loadSslCredentials.
        Realm clientCertificate = this.repositoryStore.findSvnClientCertificate(realm);
        if (clientCertificate == null) {
            clientCertificate = this.repositoryStore.findSvnClientCertificate(url.toString());
            if (clientCertificate != null) {
                this.repositoryStore.removeSvnClientCertificate(url.toString());
                this.repositoryStore.addSvnClientCertificate(Realm.copyOf(realm, clientCertificate));
            }
        }

        // The certificate is returned without a prompt only on the first attempt, for a persistent
        // entry with a key file whose passphrase is known or loadable. An entry without a key file
        // always leads to the prompt.
        if (first && clientCertificate != null && clientCertificate.isPersistent()) {
            Path sslKey = clientCertificate.getKeyFile();
            if (sslKey != null) {
                SecretValue password = this.repositoryStore.getKeyPassword(sslKey);
                if (password.isKnown() || password.load(this.preferences)) {
                    return this.toSslHandle(clientCertificate);
                }
            }
        }

        if (this.interaction == null) {
            return null;
        } else {
            // The removed error text goes into SvnPasswordTask's userName slot.
            String fingerprint = this.pendingSslDecisions.remove(realm);
            SvnPasswordTask task = new SvnPasswordTask(this, url, fingerprint, realm, clientCertificate);
            SvnClientCertificatePage dialog = task.showAndGetResult();
            if (dialog == null) {
                return null;
            } else {
                Realm updatedCertificate = dialog.getCertificateSettings();
                // Marked persistent before use; storeUserPassCredentials resets this on failure.
                updatedCertificate.setPersistent(true);
                this.repositoryStore.addSvnClientCertificate(updatedCertificate);
                return this.toSslHandle(updatedCertificate);
            }
        }
    }

    @Override
    public void storeUserPassCredentials(RepositoryUrl url, String realm, UserPassCredentials handle, String errorMessage) {
        Realm certificate = this.sslHandles.remove(handle);
        // An unknown handle is allowed only on failure, and its error is still recorded so the
        // next prompt for the realm shows it.
        if (certificate == null) {
            Assertions.assertTrue(errorMessage != null);
            this.pendingSslDecisions.put(realm, errorMessage);
        } else {
            Assertions.assertNotNull(certificate);
            certificate.setPersistent(errorMessage == null);
            if (errorMessage == null) {
                this.pendingSslDecisions.remove(realm);
            } else {
                this.pendingSslDecisions.put(realm, errorMessage);
            }

        }
    }

    @Override
    public void copyCredentials(RepositoryUrl url, String fromKey, RepositoryUrl destinationUrl) {
    }

    @Override
    public ISVNTunnelProvider getTunnelProvider() {
        // With the built-in client selected, no tunnel provider is given. Otherwise SVNKit's
        // read-only default options provide the tunnel setup.
        return this.tunnelFactory.isBuiltinClient() ? null : SVNWCUtil.createDefaultOptions(true);
    }

    private SslCredentials toCredentialHandle(SvnStoredCredentials credentials) {
        // The password value is copied into the handle when it is created, so later changes to the
        // stored entry do not reach this handle.
        SslCredentials sslCredentials = new SslCredentials(credentials.getUsername(), credentials.getPassword().getValue());
        this.credentialsByHandle.put(sslCredentials, credentials);
        return sslCredentials;
    }

    private UserPassCredentials toSslHandle(Realm clientCertificate) {
        // getKeyFile must be non-null here. The no-prompt path checks this, and the prompt path
        // relies on the dialog's result.
        Path key = clientCertificate.getKeyFile();
        String password = this.repositoryStore.getKeyPassword(key).getValue();
        UserPassCredentials creds = new UserPassCredentials(key.toFile(), password);
        this.sslHandles.put(creds, clientCertificate);
        return creds;
    }

    /**
     * A key file leads to key credentials with its passphrase from the registry, which is looked
     * up by key path. Without one, password credentials are built from the connection's own
     * password.
     */
    private SshCredentials toSshHandle(@NotNull SshCredential connection) {
        String userName = connection.getUserName();
        Path keyPath = connection.getKeyFile();
        if (keyPath != null) {
            String rawPassword = this.repositoryStore.getKeyPassword(keyPath).getValue();
            SshKeyCredentials sshCredentials = new SshKeyCredentials(userName, keyPath.toFile(), rawPassword);
            this.tunnelHandles.put(sshCredentials, connection);
            return sshCredentials;
        } else {
            SshPasswordCredentials sshCredentials = new SshPasswordCredentials(userName, connection.getPassword().getValue());
            this.tunnelHandles.put(sshCredentials, connection);
            return sshCredentials;
        }
    }
}

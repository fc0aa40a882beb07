/*
 * Per-bugtracker connection state that supplies credentials, sessions and certificate trust
 * decisions. It consults the BugtrackerStore first, keyed by bugtrackerId for credentials and
 * sessions and by hostname for fingerprints. When a stored entry is incomplete and a DialogParent
 * context exists, a LoginDialogTask, SessionRequestTask or CertificatePromptTask is shown and its
 * result is written back to the store. With a null context each prompting path returns null or
 * false, or throws MissingCredentialsException, instead of opening a dialog.
 */
package norterex;

import java.nio.file.Path;
import java.security.cert.X509Certificate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BugtrackerConnection {

    /**
     * These package-private fields are read directly by the prompt tasks to build their dialogs.
     */
    final ClientCertificate sslIdentity;
    final String bugtrackerId;
    private final String displayName;
    private final BugtrackerStore store;
    private final Path dataPath;
    private final boolean allowPrompt;
    final String title;
    final CredentialStore credentialStore;
    /**
     * A null context means non-interactive: no dialog is shown from this class.
     */
    final DialogParent context;

    protected BugtrackerConnection(@NotNull String bugtrackerId, @NotNull String displayName, @NotNull BugtrackerStore store, @NotNull Path dataPath, boolean allowPrompt, @Nullable DialogParent context) {
        this.displayName = displayName;
        this.store = store;
        this.dataPath = dataPath;
        this.allowPrompt = allowPrompt;
        this.title = displayName;
        this.credentialStore = store.getSettings();
        this.context = context;
        this.bugtrackerId = bugtrackerId;
        this.sslIdentity = ConnectionFactory.create(context);
    }

    @NotNull
    public String getBugtrackerId() {
        return this.bugtrackerId;
    }

    @NotNull
    public String getUsername() throws MissingCredentialsException {
        BugtrackerCredentials credentials = this.loadCredentials();
        return credentials.getUsername();
    }

    @NotNull
    public String getPassword() throws MissingCredentialsException {
        BugtrackerCredentials credentials = this.loadCredentials();
        SecretValue secretValue = credentials.getPassword();
        return secretValue.getValue();
    }

    /**
     * Only updates credentials already in the store; with none stored, the token is dropped. A
     * non-null token makes the next loadCredentials prompt.
     */
    public void setToken(@Nullable String token) {
        BugtrackerCredentials credentials = this.store.findCredentials(this.bugtrackerId);
        if (credentials != null) {
            credentials.setToken(token);
        }
    }

    /**
     * Returns true when the presented fingerprint matches the one stored for the hostname, or when
     * the user confirms it, in which case the new fingerprint is stored. Without a context it
     * returns false; when the user declines it throws.
     */
    public boolean trustCertificate(@NotNull String hostname, @NotNull X509Certificate certificate) throws UntrustedCertificateException {
        Fingerprint fingerprint = Fingerprint.create(hostname, certificate);
        Fingerprint fingerprint2 = this.store.findCertificate(hostname);
        if (fingerprint2 != null && Fingerprint.matches(fingerprint, fingerprint2)) {
            return true;
        }
        if (this.context == null) {
            return false;
        }
        // fingerprint2 is null for a host with nothing stored, which makes CertificatePromptTask
        // pick the "new" dialog rather than the "changed" one.
        CertificatePromptTask task = new CertificatePromptTask(this, fingerprint2, hostname, fingerprint);
        boolean confirmed = task.confirm();
        if (confirmed) {
            this.store.storeCertificate(fingerprint);
            return true;
        }
        throw new UntrustedCertificateException();
    }

    @Nullable
    public BugtrackerSession getValidSession() {
        BugtrackerSession result = this.loadSession();
        if (result == null) {
            return null;
        }
        SecretValue secretValue = result.getSecret();
        if (!secretValue.isPresent()) {
            return null;
        }
        return result;
    }

    /**
     * Errors are shown only when a context exists and are otherwise discarded; only the
     * throwable's message is passed to the dialog.
     */
    public void logError(@Nullable String source, @NotNull String errorMessage, @NotNull Throwable throwable) {
        if (this.context == null) {
            return;
        }
        Dialogs.showError(source, this.displayName, errorMessage, throwable.getMessage(), false, this.context);
    }

    /**
     * Like setToken, this only touches a session that is already stored.
     */
    public void setSessionToken(@Nullable String token) {
        BugtrackerSession session = this.store.findSession(this.bugtrackerId);
        if (session != null) {
            session.setToken(token);
        }
    }

    /**
     * Delegates to the store's CredentialStore, using the client certificate built in the
     * constructor.
     */
    public boolean isAccessible() {
        return this.credentialStore.canAccess(this.sslIdentity);
    }

    /**
     * Stored credentials are used only when the username, the password entry and its value are all
     * present and no token is set. Otherwise, given a context, the login dialog edits the stored
     * or freshly created credentials in place, and they are stored on confirmation.
     */
    private BugtrackerCredentials loadCredentials() throws MissingCredentialsException {
        BugtrackerCredentials credentials = this.store.findCredentials(this.bugtrackerId);
        // A non-null token forces the prompt even when the username and password are complete;
        // LoginDialog shows that token as its message and clears it on save.
        if (credentials != null && credentials.getUsername() != null && credentials.hasPassword() && credentials.getToken() == null && credentials.getPassword().isPresent()) {
            return credentials;
        }
        if (this.context == null) {
            throw new MissingCredentialsException();
        }
        if (credentials == null) {
            credentials = BugtrackerCredentials.create(this.bugtrackerId, this.credentialStore);
        }
        LoginDialogTask task = new LoginDialogTask(this, credentials);
        // A null result from showAndWait is treated the same as missing credentials.
        LoginDialog dialog = (LoginDialog) task.showAndWait();
        if (dialog == null) {
            throw new MissingCredentialsException();
        }
        this.store.storeCredentials(credentials);
        return credentials;
    }

    @Nullable
    private BugtrackerSession loadSession() {
        BugtrackerSession session = this.store.findSession(this.bugtrackerId);
        if (session != null && session.getPath() != null && session.getToken() == null) {
            return session;
        }
        if (this.context == null) {
            return null;
        }
        Path path = session != null ? session.getPath() : null;
        String string = session != null ? session.getToken() : null;
        SessionRequestTask task = new SessionRequestTask(this, path, string);
        SessionLoginResult result = (SessionLoginResult) task.showAndWait();
        if (result == null) {
            return null;
        }
        BugtrackerSession result1 = result.getSession();
        // The dialog's session is stored before being returned, so later calls find it without
        // prompting as long as it has a path and no token.
        this.store.storeSession(result1);
        return result1;
    }

}

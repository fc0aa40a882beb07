/*
 * Builds a modal login dialog from a certificate path, a saved message, an optional key store and
 * a credential store. Its path and password fields are registered with this dialog as their
 * checking editor, so checkEditor's rule (non-blank path, non-empty password) decides validity.
 * When saveCredentials runs on valid input, it builds a BugtrackerSession from the trimmed path,
 * puts the password into its secret and keeps the session. It then finishes through the base class
 * either at once or, when storing is ticked, only after the secret was stored.
 */
package norterex;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.eclipse.swt.SWT;

/**
 * Asks for the client certificate (PKCS12 file) and its password to log in to a bug tracker; after
 * confirming, getSession holds the entered session.
 */
public final class SessionLoginResult extends AbstractDialog implements CheckingEditor {

    private final String bugtrackerId;

    /**
     * When non-null, this pre-fills the path field and setInitialFocus puts the focus on the
     * password; when null, the focus starts in the path field.
     */
    @Nullable
    private final Path initialPath;

    /**
     * When non-null, refreshMessage shows this text in place of whatever message the base class
     * set.
     */
    @Nullable
    private final String savedToken;

    /**
     * May be null; it is passed to secretValue.store only when the store checkbox is ticked.
     */
    @Nullable
    private final ClientCertificate keyStore;

    private final CredentialStore credentialStore;

    private LabeledTextInput pathField;

    private PasswordField passwordField;

    private AgreementEditor storeCheckbox;

    /**
     * Set in saveCredentials before the password is stored, so it is non-null even when storing is
     * skipped.
     */
    @Nullable
    private BugtrackerSession session;

    public SessionLoginResult(@NotNull String title, @NotNull String bugtrackerId, @Nullable Path path, @Nullable String token, @Nullable ClientCertificate clientKeyStore, @NotNull CredentialStore credentialStore, @NotNull DialogParent context) {
        super(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL, "scBugtrackerClientCertificate", "Login to '" + bugtrackerId + "'", "Provide the client certificate and its password for authenticating to " + title + ".", context);
        this.bugtrackerId = bugtrackerId;
        this.initialPath = path;
        this.savedToken = token;
        this.keyStore = clientKeyStore;
        this.credentialStore = credentialStore;
        this.setTitle("Login to " + title);
        this.getButtonBar().setConfirmText("Login");
    }

    /**
     * The session entered in the dialog; null until it was confirmed.
     */
    @Nullable
    public BugtrackerSession getSession() {
        return this.session;
    }

    @Override
    @NotNull
    protected Control createDialogArea(@NotNull Composite parent) {
        Composite panel = Widgets.createComposite(parent);
        this.pathField = LabeledTextInput.create("Certificate File (PKCS12)", panel);
        if (this.initialPath != null) {
            this.pathField.setText(this.initialPath.toString());
        }
        this.passwordField = new PasswordField("Password", panel);
        this.storeCheckbox = new AgreementEditor("Store password", panel);
        // Ticked by default, so the password is stored unless the user unticks it.
        this.storeCheckbox.setChecked(true);
        EditorRegistry registry = this.getEditorRegistry();
        // Only the path and password fields are registered, so toggling the checkbox does not run
        // checkEditor.
        registry.registerCheckingEditor(this.pathField, this);
        registry.registerCheckingEditor(this.passwordField, this);
        this.pathField.setFocusGroup(this.focusGroup);
        this.passwordField.setFocusGroup(this.focusGroup);
        this.storeCheckbox.setFocusGroup(this.focusGroup);
        GridBuilder builder = GridBuilder.create(panel);
        builder.begin();
        builder.useDefaults();
        builder.newRow();
        builder.nextColumn();
        builder.endRow();
        builder.nextColumn();
        builder.endRow();
        builder.nextColumn();
        builder.place(this.pathField, 0, 0);
        builder.place(this.passwordField, 2, 0);
        builder.place(this.storeCheckbox.getControl(), 4, 2);
        return panel;
    }

    @Override
    public void checkEditor(@NotNull Editor editor) throws ValidationException {
        // Both fields are checked whichever editor changed; a path of only spaces fails because of
        // the trim.
        if (this.pathField.getText() == null || this.pathField.getText().trim().isEmpty()) {
            throw new ValidationException();
        }
        // The password is not trimmed, so a single space counts as entered.
        if (this.passwordField.getText().isEmpty()) {
            throw new ValidationException();
        }
    }

    @Override
    protected void setInitialFocus() {
        if (this.initialPath == null) {
            this.pathField.focus();
        } else {
            this.passwordField.focus();
        }
    }

    @Override
    protected void saveCredentials() {
        // On invalid input nothing happens, and getSession stays as it was.
        if (!this.isValid()) {
            return;
        }
        // The path is trimmed just as in checkEditor, so " a.p12 " becomes "a.p12".
        BugtrackerSession newSession = BugtrackerSession.create(this.bugtrackerId, Paths.get(this.pathField.getText().trim()), this.credentialStore);
        SecretValue secretValue = newSession.getSecret();
        secretValue.setValue(this.passwordField.getText());
        this.session = newSession;
        // Unticked means the key store is never touched and the base class finishes right away.
        if (!this.storeCheckbox.isChecked()) {
            super.saveCredentials();
            return;
        }
        // Ticked means the base class finishes only from the task's onConfirm, so the dialog
        // completes only after the store confirms.
        secretValue.store(this.keyStore, new AbstractTask() {

            @Override
            public void onConfirm() {
                // The qualified super call is needed because a plain super here would refer to
                // AbstractTask.
                SessionLoginResult.super.saveCredentials();
            }
        });
    }

    @Override
    protected void refreshMessage() {
        super.refreshMessage();
        if (this.savedToken != null) {
            this.setMessage(this.savedToken);
        }
    }
}

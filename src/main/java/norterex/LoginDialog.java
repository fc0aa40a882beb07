/*
 * Modal login dialog that edits a BugtrackerCredentials object in place. On confirmation it writes
 * the entered user name and password into the credentials and clears their token. When the store
 * checkbox is ticked, the password secret is first stored with the client certificate, and the
 * base save runs only after that store task confirms. A token present when the dialog opens is
 * shown as its message.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.eclipse.swt.SWT;

public final class LoginDialog extends AbstractDialog implements CheckingEditor {

    private final boolean storePassword;

    private final BugtrackerCredentials credentials;

    private final ClientCertificate keyStore;

    private LabeledTextInput userNameField;

    private LabelledText userNameCombo;

    private PasswordField passwordField;

    private AgreementEditor storeCheckbox;

    private String userName;

    private String password;

    private final String savedToken;

    public LoginDialog(@NotNull String title, @NotNull String bugtrackerId, boolean storePassword, @NotNull BugtrackerCredentials credentials, @Nullable ClientCertificate clientKeyStore, @NotNull DialogParent context) {
        super(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL, "scBugtrackerCredentials", buildTitle(bugtrackerId), buildDescription(title), context);
        this.storePassword = storePassword;
        this.credentials = credentials;
        this.keyStore = clientKeyStore;
        // Captured at construction because saveCredentials later clears the token on the
        // credentials.
        this.savedToken = credentials.getToken();
        this.setTitle("Login to " + title);
        this.getButtonBar().setConfirmText("Login");
    }

    private static String buildDescription(String title) {
        return "Provide the user name and password for authenticating to " + title + ".";
    }

    private static String buildTitle(String bugtrackerId) {
        StringBuilder builder = new StringBuilder();
        builder.append("Login to '");
        builder.append(bugtrackerId);
        builder.append("'");
        return builder.toString();
    }

    @Override
    @NotNull
    protected Control createDialogArea(@NotNull Composite parent) {
        Composite panel = Widgets.createComposite(parent);
        // userName is assigned only in saveCredentials, so on first layout it is null and the
        // editable field is created; the LabelledText variant is used only once a name is known.
        if (this.userName != null) {
            this.userNameCombo = LabelledText.create("User Name", this.userName, panel);
        } else {
            this.userNameField = LabeledTextInput.create("User Name", panel);
        }
        this.passwordField = new PasswordField("Password", panel);
        this.storeCheckbox = new AgreementEditor("Store password", panel);
        this.storeCheckbox.setChecked(this.storePassword);
        // Only the editable user name field and the password field are checked through
        // checkEditor; the LabelledText variant and the checkbox are not registered.
        EditorRegistry registry = this.getEditorRegistry();
        if (this.userNameField != null) {
            registry.registerCheckingEditor(this.userNameField, this);
        }
        registry.registerCheckingEditor(this.passwordField, this);
        if (this.userNameField != null) {
            this.userNameField.setFocusGroup(this.focusGroup);
        }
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
        builder.place(this.userNameField != null ? this.userNameField : this.userNameCombo, 0, 0);
        builder.place(this.passwordField, 2, 0);
        builder.place(this.storeCheckbox.getControl(), 4, 2);
        return panel;
    }

    @Override
    public void checkEditor(@NotNull Editor editor) throws ValidationException {
        // Ignores which editor changed and rechecks both fields; the user name fails only when it
        // is required and has an error.
        if (this.userNameField != null && this.userNameField.isRequired() && this.userNameField.getError() != null) {
            throw new ValidationException();
        }
        if (this.passwordField.getError() != null) {
            throw new ValidationException();
        }
    }

    @Override
    protected void setInitialFocus() {
        // Focus goes to the user name field when it exists and currently has no error, otherwise
        // to the password.
        if (this.userNameField != null && this.userNameField.getError() == null) {
            this.userNameField.focus();
        } else {
            this.passwordField.focus();
        }
    }

    @Override
    protected void saveCredentials() {
        // Invalid input leaves the fields and the credentials untouched.
        if (!this.isValid()) {
            return;
        }
        if (this.userNameField != null) {
            this.userName = this.userNameField.getText();
        }
        this.password = this.passwordField.getText();
        // With the LabelledText variant, the previously known userName is written back unchanged.
        this.credentials.setUsername(this.userName);
        // Clearing the token means loadCredentials no longer forces a prompt because of it.
        this.credentials.setToken(null);
        SecretValue secretValue = this.credentials.getPassword();
        secretValue.setValue(this.password);
        // Without storing, the base save runs at once. With storing, it is deferred to the store
        // task's onConfirm, so it does not run unless that task confirms.
        if (!this.storeCheckbox.isChecked()) {
            super.saveCredentials();
            return;
        }
        secretValue.store(this.keyStore, new AbstractTask(){

            @Override
            public void onConfirm() {
                LoginDialog.super.saveCredentials();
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

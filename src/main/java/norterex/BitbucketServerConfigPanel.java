/*
 * Edits the server URL, user name and password of a Bitbucket Server account in three fields.
 * createControl creates those fields and must run before any other method, because they start out
 * null. checkEditor validates one field at a time. validate checks all three, turns a failure into
 * an EditorValidationException with a key for that field, and then saves the URL and user name.
 * The password is not saved with them; authenticate writes it and then runs the request through
 * the stored secret.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The settings editor of a Bitbucket Server account: the server URL, the user name and the
 * password.
 */
final class BitbucketServerConfigPanel implements CheckingEditor, RemoteEditor {

    private static final String ERROR_TITLE = "Bitbucket Server";

    @NotNull
    private final DialogParent dialogParent;
    private LabeledTextInput urlEditor;
    private LabeledTextInput userNameEditor;
    private PasswordField passwordEditor;

    BitbucketServerConfigPanel(@NotNull DialogParent dialogParent) {
        this.dialogParent = dialogParent;
    }

    @Override
    public void checkEditor(@NotNull Editor editor) throws ValidationException {
        // Editors are matched by identity, so an editor that is none of the three fields passes
        // unchecked.
        if (editor == urlEditor) {
            final String url = urlEditor.getText();
            if (url == null) {
                throw new ValidationException("Please enter the URL of the Bitbucket Server.");
            }
            final String protocol = RemoteUri.parse(url).getProtocol();
            // Only https is accepted, compared case-insensitively; a URL with no protocol, or with
            // http, fails.
            if (protocol == null || !protocol.equalsIgnoreCase("https")) {
                throw new ValidationException("Please enter an https URL of the Bitbucket Server.");
            }
        }
        else if (editor == userNameEditor) {
            if (userNameEditor.getText() == null) {
                throw new ValidationException("Please enter the user name.");
            }
        }
        else if (editor == passwordEditor) {
            // A field marked optional may be left empty.
            if (!passwordEditor.isOptional() && passwordEditor.getText() == null) {
                throw new ValidationException("Please enter the password.");
            }
        }
    }

    @NotNull
    @Override
    public Control createControl(@NotNull LayoutParent form, @NotNull Composite parent) {
        final Composite control = Widgets.createComposite(parent);
        urlEditor = LabeledTextInput.create("Server URL", control);
        userNameEditor = LabeledTextInput.create("User Name", control);
        passwordEditor = new PasswordField("Password", control);
        final GridBuilder gb = GridBuilder.create(control);
        gb.setContext(0, form);
        gb.beginRow();
        gb.fillHorizontal();
        gb.indent();
        gb.endRow();
        gb.add(urlEditor, gb.currentRow(), 0, 1, 3);
        // Calling newLine between the adds puts each field on its own row.
        gb.newLine();
        gb.add(userNameEditor, gb.currentRow(), 0, 1, 3);
        gb.newLine();
        gb.add(passwordEditor, gb.currentRow(), 0, 1, 3);
        return control;
    }

    @Override
    public void applyStyle(@NotNull TabOrderGroup group) {
        urlEditor.register(group);
        userNameEditor.register(group);
        passwordEditor.register(group);
    }

    @Override
    public void addModifyListener(@NotNull EditorListener listener) {
        urlEditor.addModifyListener(listener);
        userNameEditor.addModifyListener(listener);
        passwordEditor.addModifyListener(listener);
    }

    @Override
    public void registerCheckers(@NotNull EditorRegistry registry) {
        registry.registerCheckingEditor(urlEditor, this);
        registry.registerCheckingEditor(userNameEditor, this);
        registry.registerCheckingEditor(passwordEditor, this);
    }

    @Override
    public void populate(@NotNull RemoteConfigurable configurable) {
        final StashConfig config = (StashConfig) configurable;
        final RemoteUri rootUrl = config.getRootUrlOrNull();
        // A missing root URL clears the field instead of showing any text.
        urlEditor.setText(rootUrl != null ? rootUrl.toString() : null);
        userNameEditor.setText(config.getAccount());
        // With usable credentials the field is set to show the saved password; otherwise it is
        // cleared.
        if (config.hasUsableCredentials()) {
            passwordEditor.showSavedPassword();
        }
        else {
            passwordEditor.setText((String) null);
        }
    }

    @Override
    public void validate(@NotNull RemoteConfigurable configurable) throws EditorValidationException {
        check(urlEditor, "sgBitbucketServerSettingsInvalidUrl");
        check(userNameEditor, "sgBitbucketServerSettingsInvalidUserName");
        check(passwordEditor, "sgBitbucketServerSettingsInvalidPassword");
        // Saving happens only when all three checks pass, because the first failing check throws.
        save(configurable);
    }

    @Override
    public void save(@NotNull RemoteConfigurable configurable) {
        final StashConfig config = (StashConfig) configurable;
        final String url = urlEditor.getText();
        // A null URL leaves the stored root URL unchanged, whereas the account is overwritten even
        // with null.
        if (url != null) {
            config.setRootUrl(RemoteUri.parse(url));
        }
        config.setAccount(userNameEditor.getText());
    }

    /**
     * An entered password replaces the stored one; the request runs once the password can be
     * used.
     */
    @Override
    public void authenticate(@NotNull RemoteConfigurable configurable, @Nullable ClientCertificate certificate, @NotNull Runnable request) {
        final SecretValue password = ((StashConfig) configurable).getPassword();
        // An untouched field keeps the stored password, so confirming without retyping does not
        // overwrite it.
        if (!passwordEditor.isUnchanged()) {
            password.setValue(passwordEditor.getValue());
        }
        // The request is not run directly here; it runs from the task handed to the password's
        // authenticate call.
        password.authenticate(certificate, new AbstractTask(null, dialogParent) {
            @Override
            public void execute() {
                request.run();
            }
        });
    }

    private void check(@NotNull Editor editor, @NotNull String key) throws EditorValidationException {
        try {
            checkEditor(editor);
        }
        catch (ValidationException e) {
            // Keeps the failing editor and its message key together with the panel title.
            throw new EditorValidationException(editor, key, e.getMessage(), ERROR_TITLE);
        }
    }
}

/*
 * Builds the SWT form that edits a HostingAccount's domain, user name and password, and moves
 * values between the form and the account. createControl must run first, because it creates the
 * input widgets every other method uses. The domain input exists only when the provider messages
 * give a domain suffix, hence the null checks. save validates the fields in order through
 * checkEditor and only then copies the domain and user name into the account, while the password
 * reaches the account through authenticate. The RemoteEditor overloads at the end cast their
 * argument to HostingAccount and delegate here.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HostingAccountEditor implements CheckingEditor, RemoteEditor {
    private final boolean hideCreateLink;
    private final ProviderMessages settings;
    private LabeledTextInput domainEditor;
    private LabeledTextInput userNameEditor;
    /**
     * Package-visible so AuthenticateTask can read the typed password.
     */
    PasswordField passwordEditor;

    public HostingAccountEditor(boolean hideCreateLink, @NotNull ProviderMessages settings) {
        this.hideCreateLink = hideCreateLink;
        this.settings = settings;
    }

    @Override
    public void checkEditor(@NotNull Editor editor) throws ValidationException {
        if (domainEditor != null && editor == domainEditor) {
            if (domainEditor.getText() == null) throw new ValidationException(settings.invalidDomainMessage());
        } else if (editor == userNameEditor) {
            if (userNameEditor.getText() == null) throw new ValidationException(settings.invalidUserNameMessage());
        } else if (editor == passwordEditor && (!passwordEditor.isOptional() && passwordEditor.getText() == null)) {
            throw new ValidationException(settings.invalidPasswordMessage());
        }
    }

    public void populate(@NotNull HostingAccount account) {
        if (domainEditor != null) domainEditor.setText(account.getDomain());
        userNameEditor.setText(account.getUserName());
        // A stored password is shown through showSavedPassword instead of its value; otherwise the
        // field is cleared.
        if (account.hasPassword()) {
            passwordEditor.showSavedPassword();
        } else {
            passwordEditor.setText((String) null);
        }
    }

    @Override
    @NotNull
    public Control createControl(@NotNull LayoutParent form, @NotNull Composite parent) {
        Link createLink;
        Composite control = Widgets.createComposite(parent);
        // Also assigns domainEditor as a side effect, so this call has to come before any use of
        // that field.
        Composite domainArea = createDomainRow(form, control);
        userNameEditor = LabeledTextInput.create("User Name", control);
        passwordEditor = new PasswordField("Password", control);
        // When the link is shown, its click handler ignores the href and opens
        // settings.createAccountUrl() in the browser.
        if (hideCreateLink) {
            createLink = null;
        } else
            createLink = Widgets.createLink("<a href=\"dummy\">Create Account</a>", presser -> Browser.open(settings.createAccountUrl()), control);
        // Grid rows: an opening row, then the domain row across five columns, user name and
        // password across three, a wide text field with the password label from column 2, and the
        // link after a skipped row.
        GridBuilder gb = GridBuilder.create(control);
        gb.setContext(0, form);
        gb.beginRow();
        gb.fillHorizontal();
        gb.indent();
        gb.endRow();

        if (domainArea != null) {
            gb.add(domainArea, gb.currentRow(), 0, 1, 5);
            gb.newLine();
        }
        gb.add(userNameEditor, gb.currentRow(), 0, 1, 3);
        gb.newLine();
        gb.add(passwordEditor, gb.currentRow(), 0, 1, 3);
        gb.newLine();
        // The field is 400 times the control's character width.
        gb.add(FieldFactory.create(settings.passwordLabel(), ResourceManager.getFonts().getFieldFont(), 400 * Composites.getCharWidth(control), control), gb.currentRow(), 2, 1, 3);

        if (createLink != null) {
            gb.skipRow();
            gb.add(createLink, gb.currentRow(), 2);
        }

        return control;
    }

    @Override
    public void applyStyle(@NotNull TabOrderGroup group) {
        if (domainEditor != null) domainEditor.register(group);
        userNameEditor.register(group);
        passwordEditor.register(group);
    }

    /**
     * Checks run domain, then user name, then password, so the first invalid field is the one
     * reported, and the account changes only when all three pass. Each failure is rethrown with
     * the field, a message key and a title.
     */
    public void save(@NotNull HostingAccount account) throws EditorValidationException {
        if (domainEditor != null) try {
            checkEditor(domainEditor);
        } catch (ValidationException w) {
            throw new EditorValidationException(domainEditor, "sgHostingProviderSettingsInvalidDomain", w.getMessage(), settings.userErrorTitle());
        }

        try {
            checkEditor(userNameEditor);
        } catch (ValidationException w) {
            throw new EditorValidationException(userNameEditor, "sgHostingProviderSettingsInvalidUserName", w.getMessage(), settings.userErrorTitle());
        }

        try {
            checkEditor(passwordEditor);
        } catch (ValidationException w) {
            throw new EditorValidationException(passwordEditor, "sgHostingProviderSettingsInvalidPassword", w.getMessage(), settings.passwordErrorTitle());
        }

        populateAccount(account);
    }

    public void populateAccount(@NotNull HostingAccount account) {
        // With no domain input the domain becomes an empty string rather than null, which
        // isConfigured accepts.
        account.setDomain(domainEditor != null ? domainEditor.getText() : "");
        account.setUserName(userNameEditor.getText());
    }

    public void authenticate(HostingAccount account, ClientCertificate certificate, Runnable request) {
        // An optional password skips authentication and runs the request at once.
        if (passwordEditor.isOptional()) {
            request.run();
        } else {
            // getPassword creates the secret value if the account has none; AuthenticateTask later
            // fills it from the password field before authenticating.
            SecretValue credStore = account.getPassword();
            credStore.authenticateAsync(certificate, new AuthenticateTask(this, credStore, certificate, request));
        }
    }

    @Override
    public void addModifyListener(@NotNull EditorListener listener) {
        if (domainEditor != null) domainEditor.addModifyListener(listener);
        userNameEditor.addModifyListener(listener);
        passwordEditor.addModifyListener(listener);
    }

    @Override
    public void registerCheckers(@NotNull EditorRegistry registry) {
        if (domainEditor != null) registry.registerCheckingEditor(domainEditor, this);
        registry.registerCheckingEditor(userNameEditor, this);
        registry.registerCheckingEditor(passwordEditor, this);
    }

    @Nullable
    private Composite createDomainRow(LayoutParent form, Composite parent) {
        String suffix = settings.domainSuffix();
        Composite result = null;
        if (suffix != null) {
            Composite control = Widgets.createComposite(parent);
            domainEditor = LabeledTextInput.create("Domain", control);
            GridBuilder gb = GridBuilder.create(control);
            gb.setContext(0, form);
            gb.beginRow();
            gb.endRow();
            gb.fillHorizontal();
            gb.currentRow();
            gb.add(domainEditor, 0, 0);
            gb.add(Widgets.createLabel("." + suffix, control), 0, 3, false, true, false, false);
            result = control;
        }
        return result;
    }

    @Override
    public void authenticate(RemoteConfigurable rc, ClientCertificate cc, Runnable r) {
        authenticate((HostingAccount) rc, cc, r);
    }

    @Override
    public void save(@NotNull RemoteConfigurable configurable) {
        populateAccount((HostingAccount) configurable);
    }

    @Override
    public void populate(@NotNull RemoteConfigurable configurable) {
        populate((HostingAccount) configurable);
    }

    @Override
    public void validate(@NotNull RemoteConfigurable c) throws EditorValidationException {
        save((HostingAccount) c);
    }
}

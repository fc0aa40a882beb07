/*
 * Builds and drives the SWT settings panel for one GitHub hosting configuration. createControl
 * must run first, because every widget field is created there. loadConfiguration then fills the
 * widgets from a GitHubSettings, and saveConfiguration or storeConfiguration write them back; the
 * RemoteEditor overrides cast to GitHubSettings and delegate to these. requestConfiguration and
 * ensureConfiguration build or take a settings object and hand it to a LoginFlow.
 * ensureConfiguration first passes through confirmDuplicate, which can ask the user before
 * continuing when another github.com configuration exists.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.jetbrains.annotations.NotNull;

public final class GitHubConfigEditor implements CheckingEditor, RemoteEditor {
    /**
     * When true, createControl omits the account link and all GitHub Enterprise widgets, leaving
     * those fields null.
     */
    private final boolean simplified;
    private final SettingsHolder provider;

    private final SecretValue secretValue;
    private final ProfessionalLicenseInfo licenses;
    /**
     * Raw collection whose elements confirmDuplicate casts to RemoteConfigurable when scanning for
     * other GitHub configurations.
     */
    private final Collection configurations;
    private final BackgroundContext repositories;
    private final ServiceContext resources;
    private final DialogParent dialogParent;
    private final CredentialStore providerContext;
    /**
     * Built once from dialogParent in the constructor; requestConfiguration uses it both for SSL
     * password verification and for the login flow.
     */
    private final ClientCertificate clientCertificate;

    PasswordField tokenField;

    private Button createTokenButton;

    /**
     * Null when simplified or when the license is not professional; certificateField and
     * certificatePasswordField are created alongside it, so many checks test only this field.
     */
    private LabeledTextInput serverUrlField;
    /**
     * Null only in simplified mode; without a professional license it exists but is disabled.
     */
    AgreementEditor enterpriseCheckbox;
    private FileField certificateField;
    PasswordField certificatePasswordField;
    /**
     * Certificate password of the last loaded settings; non-null only if that config had both an
     * enterprise root URL and a certificate path, and requestConfiguration then verifies it before
     * logging in.
     */
    SecretValue sslConfig;

    private AgreementEditor sshCheckbox;
    private AgreementEditor oauthCheckbox;

    public GitHubConfigEditor(boolean simplified, @NotNull SettingsHolder provider, @NotNull SecretValue secretValue, @NotNull CredentialStore providerContext, @NotNull ProfessionalLicenseInfo licenses, @NotNull Collection configurations, @NotNull BackgroundContext repositories, @NotNull ServiceContext resources, @NotNull DialogParent dialogParent) {
        this.simplified = simplified;
        this.provider = provider;
        this.secretValue = secretValue;
        this.providerContext = providerContext;
        this.licenses = licenses;
        this.configurations = configurations;
        this.repositories = repositories;
        this.resources = resources;
        this.dialogParent = dialogParent;
        this.clientCertificate = ConnectionFactory.create(dialogParent);
    }

    @Override
    public void checkEditor(@NotNull Editor currentEditor) throws ValidationException {
        // The token error fires only for the token field, only after the user changed it, and only
        // when its value is null; an untouched field with a stored password passes.
        if (currentEditor == tokenField && !tokenField.isUnchanged() && tokenField.getValue() == null) {
            throw new ValidationException("Please enter the API token.");
        }

        // The remaining checks concern enterprise-only fields, so they are skipped when the
        // checkbox is absent (simplified) or unchecked.
        if (enterpriseCheckbox == null || !enterpriseCheckbox.isSelected()) {
            return;
        }

        if (currentEditor == serverUrlField) {
            if (serverUrlField.getValue() == null) {
                throw new ValidationException("Please enter the root URL of your GitHub Enterprise server.");
            }
            return;
        }
        // An empty certificate path (null) is accepted because the SSL setup is optional; a path
        // to a directory or to a file that does not exist fails Files.isRegularFile and is
        // rejected.
        if (certificateField != null && currentEditor == certificateField.getTextField()) {
            Path privateKey = certificateField.getPath();
            if (privateKey != null && !Files.isRegularFile(privateKey)) {
                throw new ValidationException("Please specify the private key file.");
            }
            return;
        }
    }

    public void loadConfiguration(@NotNull GitHubSettings config) {
        // With a stored password the field shows a placeholder instead of text; otherwise it is
        // cleared.
        if (config.isPasswordSet()) {
            tokenField.showPlaceholder();
        } else {
            tokenField.setText(null);
        }

        sshCheckbox.setSelected(config.isUseSshUrl());
        oauthCheckbox.setSelected(config.isUseOAuthRepositoryAuthentication());

        RemoteUri root = config.getRootUrl();
        // Enterprise mode is inferred from a non-null root URL, and it can be shown only if the
        // enterprise widgets were built.
        if (enterpriseCheckbox != null && root != null && serverUrlField != null) {
            enterpriseCheckbox.setSelected(true);
            serverUrlField.setText(root.toString());

            Path privateKey = config.getSslClientCertificate();
            certificateField.setPath(privateKey);
            // sslConfig is kept only when a certificate path exists, so a loaded password without
            // a key file never triggers verification in requestConfiguration.
            sslConfig = privateKey != null ? config.getSslClientCertificatePassword() : null;
            if (sslConfig != null && (sslConfig.isSet() || sslConfig.isFileBased())) {
                certificatePasswordField.showPlaceholder();
            } else {
                certificatePasswordField.setText(null);
            }
        } else {
            // Resetting sslConfig here makes requestConfiguration skip SSL verification for
            // github.com configurations.
            sslConfig = null;
            if (enterpriseCheckbox != null) {
                enterpriseCheckbox.setSelected(false);
            }
        }
    }

    @Override
    public @NotNull Control createControl(@NotNull LayoutParent validator, @NotNull Composite parent) {
        Composite panel = Widgets.createComposite(parent);

        tokenField = new PasswordField("Token", panel);
        tokenField.initialize();
        // The token action receives this editor along with the shared context objects.
        createTokenButton = MenuItemFactory.createButton(new GitHubGenerateTokenAction(this, provider, secretValue, licenses, repositories, resources, dialogParent), panel);

        Link hintLabel = null;
        if (!simplified) {
            hintLabel = Widgets.createLink(
                "<a href=\"dummy\">Create Account</a> at github.com",
                event -> Browser.open("https://github.com/signup/free"),
                panel);
        }

        sshCheckbox = new AgreementEditor("Use SSH instead of HTTPS to access repositories", panel);
        oauthCheckbox = new AgreementEditor("Use OAuth token for repository authentication (instead of password)", panel);
        // OAuth repository authentication starts checked for a new panel; loadConfiguration
        // overrides it from stored settings.
        oauthCheckbox.setSelected(true);
        Checkboxes.bind(sshCheckbox, true, new CheckGroupItem[]{Checkboxes.item(oauthCheckbox)});

        Control server = null;
        if (!simplified) {
            ToolTipProvider serverHint = new ToolTipProvider();
            enterpriseCheckbox = new AgreementEditor("Use a GitHub Enterprise instance", serverHint, panel);
            // Without a professional license the checkbox stays visible but disabled, with an
            // explanatory tooltip, and createServerPanel then returns an empty panel.
            if (!licenses.isProfessional()) {
                serverHint.setText("This option only is available for commercial licenses.");
                enterpriseCheckbox.setEnabled(false);
            }

            VisibilityToggle serverVisibility = new ReadOnlyCheck(this);
            // Each change of the enterprise checkbox updates the visibility toggle, which tracks
            // the server panel created just below.
            enterpriseCheckbox.addListener(editor -> serverVisibility.update(enterpriseCheckbox.isSelected()));
            server = createServerPanel(panel);
            serverVisibility.track(server);
        }

        // Character width in pixels, used to scale the help-text width hints; with a 7-pixel
        // character the token help gets 500 * 7 = 3500.
        int em = Composites.getCharWidth(panel);

        GridBuilder b = GridBuilder.create(panel);
        b.setParent(0, validator);
        b.begin();
        b.expand();
        b.add(tokenField, b.row(), 0);
        b.endRow();
        b.add(Widgets.createHelpText("The (API) token is a special auto-generated credential which " + RepositoryLabels.getLabelB() + " will use to authenticate at GitHub. It adds another layer of security, as you can easily revoke access by removing the token from the GitHub front-end.", ResourceManager.getDefaults().getDescriptionFont(), 500 * em, panel), b.row(), 2);
        b.endRow();
        b.add(createTokenButton, b.row(), 2, true, true, true, false);
        if (hintLabel != null) {
            b.space();
            b.add(hintLabel, b.row(), 2);
        }
        b.space();
        b.add(sshCheckbox, b.row(), 0, 1, 3);
        b.endRow();
        b.add(oauthCheckbox, b.row(), 0, 1, 3);
        // In simplified mode the enterprise options are replaced by a hint pointing to the
        // Preferences.
        if (enterpriseCheckbox != null && server != null) {
            b.space();
            b.add(enterpriseCheckbox, b.row(), 0, 1, 3);
            b.add(server, b.nextRow(), 0, 1, 3);
        } else {
            b.space();
            b.add(Widgets.createHelpText("GitHub Enterprise instances can be configured in the Preferences, later.", ResourceManager.getDefaults().getDescriptionFont(), 400 * em, panel), b.row(), 2);
        }
        return panel;
    }

    @Override
    public void applyStyle(@NotNull TabOrderGroup group) {
        tokenField.applyTheme(group);
        group.add(createTokenButton);
        sshCheckbox.applyTheme(group);
        oauthCheckbox.applyTheme(group);
        if (enterpriseCheckbox != null) {
            enterpriseCheckbox.applyTheme(group);
        }

        // The server URL, certificate and certificate password fields are created together, so
        // testing serverUrlField covers all three.
        if (serverUrlField != null) {
            serverUrlField.add(group);

            certificateField.getTextField().add(group);
            certificatePasswordField.applyTheme(group);
        }
    }

    public void saveConfiguration(@NotNull GitHubSettings config) throws InvalidInputException {
        try {
            // Because the token field is passed as the current editor, only the token check in
            // checkEditor can fail here. Its message is rewrapped with the token field as the
            // offending control.
            checkEditor(tokenField);
        } catch (ValidationException e) {
            throw new InvalidInputException(tokenField, "sgGitHubSettingsInvalidApiToken", e.getMessage(), "Enter the API token for " + RepositoryLabels.getLabelB() + " to access GitHub.");
        }
        storeConfiguration(config);
    }

    /**
     * Writes the SSH, OAuth, server and certificate settings; the token text is not written by
     * this method.
     */
    public void storeConfiguration(@NotNull GitHubSettings config) {
        config.setUseSshUrl(sshCheckbox.isSelected());
        config.setUseOAuthRepositoryAuthentication(oauthCheckbox.isSelected());
        // A selected enterprise box stores the parsed server URL and the API URL derived from it.
        // Otherwise both are cleared, which GitHubProvider.getNameFor reports as github.com.
        if (enterpriseCheckbox != null && enterpriseCheckbox.isSelected() && serverUrlField != null) {
            RemoteUri root = RemoteUri.parse(serverUrlField.getText());
            config.setRootUrl(root);
            config.setApiUrl(GitHubSettings.toApiUrl(root));
        } else {
            config.setRootUrl(null);
            config.setApiUrl(null);
        }

        // The certificate path is written whenever the field exists, even if the enterprise box is
        // unchecked.
        if (certificateField != null) {
            config.setSslClientCertificate(certificateField.getPath());
        }
    }

    @Override
    public void populate(@NotNull RemoteConfigurable configurable) {
        // The RemoteEditor adapters below all cast to GitHubSettings, so any other
        // RemoteConfigurable causes a ClassCastException.
        loadConfiguration((GitHubSettings) configurable);
    }

    @Override
    public void validate(@NotNull RemoteConfigurable configurable) throws EditorValidationException {
        saveConfiguration((GitHubSettings) configurable);
    }

    @Override
    public void save(@NotNull RemoteConfigurable configurable) {
        storeConfiguration((GitHubSettings) configurable);
    }

    @Override
    public void authenticate(@NotNull RemoteConfigurable configurable, ClientCertificate certificate, @NotNull Runnable request) {
        ensureConfiguration((GitHubSettings) configurable, certificate, request);
    }

    public void ensureConfiguration(GitHubSettings config, ClientCertificate certificates, Runnable nextAction) {
        // Passing true routes the login flow through confirmDuplicate; requestConfiguration passes
        // false and runs the flow directly.
        confirmThenRun(config, certificates, nextAction, true);
    }

    @Override
    public void addModifyListener(@NotNull EditorListener listener) {
        tokenField.addModifyListener(listener);
        sshCheckbox.addModifyListener(listener);
        oauthCheckbox.addModifyListener(listener);
        if (enterpriseCheckbox != null) {
            enterpriseCheckbox.addModifyListener(listener);
        }
        if (serverUrlField != null) {
            serverUrlField.addModifyListener(listener);
            certificateField.getTextField().addModifyListener(listener);
            certificatePasswordField.addModifyListener(listener);
        }
    }

    @Override
    public void registerCheckers(@NotNull EditorRegistry registry) {
        registry.registerCheckingEditor(tokenField, this);
        if (serverUrlField != null) {
            registry.registerCheckingEditor(serverUrlField, this);
            registry.registerCheckingEditor(certificateField.getTextField(), this);
            registry.registerCheckingEditor(certificatePasswordField, this);
        }
    }

    void requestConfiguration(@NotNull GitHubConfigCallback callback) {
        // A fresh settings object filled from the widgets; it is the instance later given to
        // callback.success.
        GitHubSettings pendingConfig = new GitHubSettings(providerContext);
        storeConfiguration(pendingConfig);

        Runnable action = () -> confirmThenRun(pendingConfig, clientCertificate, () -> callback.success(pendingConfig), false);

        // When a loaded certificate password exists, it is verified against clientCertificate
        // first, with the login action wrapped in a SuccessAction.
        if (sslConfig != null) {
            sslConfig.verifyThen(clientCertificate, new SuccessAction(this, pendingConfig, action));
        } else {
            action.run();
        }
    }

    public void setApiToken(String token) {
        // Setting text on a disposed SWT control throws, so late token updates after the panel is
        // closed are dropped.
        if (tokenField.getControl().isDisposed()) {
            return;
        }
        tokenField.setText(token);
    }

    private void confirmThenRun(GitHubSettings config, ClientCertificate certificates, Runnable nextAction, boolean last) {
        Runnable flow = new LoginFlow(this, nextAction, config, certificates);
        if (last) {
            confirmDuplicate(config, flow);
        } else {
            flow.run();
        }
    }

    private void confirmDuplicate(GitHubSettings pendingConfig, Runnable nextAction) {
        // Enterprise configurations (root URL set) never prompt, since the duplicate concern is
        // only about github.com.
        if (pendingConfig.getRootUrl() != null) {
            nextAction.run();
            return;
        }

        boolean alreadyEnabled = false;
        // Each other GitHub configuration with no root URL marks github.com as already configured;
        // the pending one is skipped by identity. For example, [pending, existing github.com
        // config] sets alreadyEnabled and leads to the dialog.
        for (RemoteConfigurable configurable : (Collection<RemoteConfigurable>) configurations) {
            if (configurable == pendingConfig || !(configurable instanceof GitHubSettings)) {
                continue;
            }
            if (((GitHubSettings)configurable).getRootUrl() == null) {
                alreadyEnabled = true;
            }
        }
        if (!alreadyEnabled) {
            nextAction.run();
            return;
        }

        // The dialog is built and opened through ResourceManager.runLater, and its result handler
        // wraps nextAction in a CancelableAction.
        ResourceManager.runLater(() -> {
            ConfirmDialog dialog = new ConfirmDialog(DialogBase.QUESTION,
                "sgGitHubSettingsCreateAnotherConfiguration",
                "Add Hosting Provider",
                "Do you really want to create another GitHub configuration?",
                "You are about to create another configuration for github.com what is usually causing problems with authentication.\n" +
                    "\n" +
                    "Refer to the [https://docs.example/doc/display/SG/GitHub+integration#GitHubintegration-multiple-accounts documentation] for details on this problem and how to configure your system properly for multiple GitHub accounts.",
                "Create",
                Messages.getCancelLabel(),
                false,
                dialogParent);
            dialog.configure(new com.miratra.q.io.DialogOptions(false, false, false), DialogOptions.DEFAULT);
            dialog.open(new CancelableAction(this, nextAction));
        });
    }

    private Control createServerPanel(Composite parent) {
        Composite panel = Widgets.createComposite(parent);

        // Returning early leaves serverUrlField and the certificate fields null, which the null
        // checks in the other methods rely on.
        if (!licenses.isProfessional()) {
            return panel;
        }

        serverUrlField = new LabeledTextInput("Server URL", false, panel);

        Control sslPanel = createSslPanel(panel);

        GridBuilder b = GridBuilder.create(panel);
        b.beginColumns();
        b.fill();
        b.begin();
        b.expand();
        b.endRow();
        b.add(serverUrlField, b.row(), 1);
        b.space();
        b.add(sslPanel, b.row(), 1, 1, 3);
        return panel;
    }

    private Composite createSslPanel(Composite parent) {
        Composite panel = Widgets.createComposite(parent);

        String title = "Select Private Key File";
        // The chooser accepts any file; checkEditor only requires that the chosen key path is a
        // regular file.
        FileField.Chooser chooser = FileChoosers.create(new FileExtensionFilter("All Files", "*"), new FileDialogSettings(title), title);
        certificateField = FileField.create("Client Certificate", chooser, dialogParent, panel);

        certificatePasswordField = new PasswordField("Certificate Password", panel);

        GridBuilder b = GridBuilder.create(panel);

        b.beginColumns();
        b.fill();

        b.begin();
        b.expand();

        b.begin();
        b.fill();
        b.add("Optional SSL configuration", b.row(), 0, 1, 6);
        b.endRow();

        // The certificate path text field and its browse button share one grid row.
        int row = b.row();
        b.add(certificateField.getTextField(), row, 1);
        b.add(certificateField.getBrowseButton(), row, 5);
        b.endRow();

        b.add(certificatePasswordField, b.row(), 1, 1, 3);
        return panel;
    }
}

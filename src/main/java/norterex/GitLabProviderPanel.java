/*
 * Builds and drives the settings form for a GitLab account on an SWT two-column grid.
 * createControl must run first, because it creates the widgets that every other method uses.
 * populate copies a GitLabConfig into the fields, and validate checks the token and then the
 * server URL, mapping each failure to an EditorValidationException before it calls save to write
 * the fields back. The Generate Token action receives this panel as its listener, so a token
 * created in the dialog comes back through accept.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Editor of a GitLab account: the access token, the server for self-hosted GitLab (only with a
 * professional license; empty means gitlab.com) and how repositories are accessed.
 */
final class GitLabProviderPanel implements RemoteEditor, CheckingEditor, TokenListener {
    /**
     * When true, the form also shows the server URL field.
     */
    private final boolean big;
    @NotNull
    private final ProfessionalLicenseInfo licenses;
    @NotNull
    private final SettingsHolder settings;
    @NotNull
    private final SecretValue secrets;
    @NotNull
    private final BackgroundContext taskRunner;
    @NotNull
    private final ServiceCallbacks monitor;
    @NotNull
    private final DialogParent parent;

    private PasswordField tokenField;
    private Button tokenButton;
    /**
     * Null unless big; every method that touches it checks for null first.
     */
    @Nullable
    private LabeledTextInput serverUrlField;
    private AgreementEditor sshCheckbox;
    private AgreementEditor oauthCheckbox;

    GitLabProviderPanel(boolean big, @NotNull ProfessionalLicenseInfo licenses, @NotNull SettingsHolder settings, @NotNull SecretValue secrets,
                        @NotNull BackgroundContext taskRunner, @NotNull ServiceCallbacks monitor, @NotNull DialogParent parent) {
        this.big = big;
        this.licenses = licenses;
        this.settings = settings;
        this.secrets = secrets;
        this.taskRunner = taskRunner;
        this.monitor = monitor;
        this.parent = parent;
    }

    @Override
    @NotNull
    public Control createControl(@NotNull LayoutParent form, @NotNull Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(new GridLayout(2, false));

        tokenField = new PasswordField("Token", panel);
        tokenField.initialize();
        tokenField.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        new org.eclipse.swt.widgets.Label(panel, SWT.NONE);
        // The panel passes itself as the TokenListener, so the generated token arrives through
        // accept.
        tokenButton = MenuItemFactory.createButton(new GitLabGenerateTokenAction(this, settings, secrets, taskRunner, monitor, this.parent), panel);

        // The server of a self-hosted GitLab is offered only in the full editor.
        if (big) {
            serverUrlField = new LabeledTextInput("Server URL", false, panel);
            serverUrlField.setHint("Leave empty for gitlab.com");
            serverUrlField.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            // Without a professional license, the field is shown but disabled, which leaves the
            // account on gitlab.com.
            if (!licenses.isProfessional()) {
                serverUrlField.getControl().setEnabled(false);
            }
        }

        sshCheckbox = new AgreementEditor("Use SSH instead of HTTPS to access repositories", panel);
        // Checkboxes span both grid columns.
        sshCheckbox.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        oauthCheckbox = new AgreementEditor("Use OAuth token for repository authentication (instead of password)", panel);
        oauthCheckbox.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        // This default holds only until populate copies the value from the config.
        oauthCheckbox.setSelected(true);
        return panel;
    }

    @Override
    public void applyStyle(@NotNull TabOrderGroup group) {
        // Tab order follows the visual order, skipping the server field when it does not exist.
        group.add(tokenField.getControl());
        group.add(tokenButton);
        if (serverUrlField != null) {
            group.add(serverUrlField.getControl());
        }
        group.add(sshCheckbox.getControl());
        group.add(oauthCheckbox.getControl());
    }

    @Override
    public void addModifyListener(@NotNull EditorListener listener) {
        // Only the text fields report changes to the listener.
        tokenField.addModifyListener(listener);
        if (serverUrlField != null) {
            serverUrlField.addModifyListener(listener);
        }
    }

    @Override
    public void registerCheckers(@NotNull EditorRegistry registry) {
        registry.registerCheckingEditor(tokenField, this);
        if (serverUrlField != null) {
            registry.registerCheckingEditor(serverUrlField, this);
        }
    }

    @Override
    public void checkEditor(@NotNull Editor editor) throws ValidationException {
        // Editors are matched by identity, so only the panel's own two fields are checked.
        if (editor == tokenField) {
            String error = tokenField.getError();
            if (error != null) {
                throw new ValidationException(error);
            }
        } else if (editor == serverUrlField && serverUrlField != null) {
            String url = serverUrlField.getTextOrNull();
            // A blank URL is allowed and means gitlab.com; any other text whose parsed host is
            // null is rejected.
            if (url != null && !url.trim().isEmpty() && RemoteUri.parse(url).getHost(false) == null) {
                throw new ValidationException("Please enter the URL of the GitLab server, e.g. https://gitlab.example.com.");
            }
        }
    }

    @Override
    public void populate(@NotNull RemoteConfigurable configurable) {
        GitLabConfig config = (GitLabConfig) configurable;
        if (config.hasPassword()) {
            // The saved token itself is not loaded into the field; only its placeholder is shown.
            tokenField.showSavedPassword();
        } else {
            tokenField.clear();
        }
        if (serverUrlField != null) {
            RemoteUri rootUrl = config.getRootUrl();
            // A null root URL shows as empty text, matching the hint that empty means gitlab.com.
            serverUrlField.setText(rootUrl != null ? rootUrl.toUrlString(false) : "");
        }
        sshCheckbox.setSelected(config.isUseSshUrl());
        oauthCheckbox.setSelected(config.isUseOAuthRepositoryAuthentication());
    }

    @Override
    public void validate(@NotNull RemoteConfigurable configurable) throws EditorValidationException {
        try {
            // The token is checked before the server, so only the first failure is reported, each
            // with its own key and help text.
            checkEditor(tokenField);
        } catch (ValidationException e) {
            throw new EditorValidationException(tokenField, "sgGitLabSettingsInvalidToken", e.getMessage(), "Enter the access token for GitLab.");
        }
        if (serverUrlField != null) {
            try {
                checkEditor(serverUrlField);
            } catch (ValidationException e) {
                throw new EditorValidationException(serverUrlField, "sgGitLabSettingsInvalidServer", e.getMessage(), "Enter the GitLab server.");
            }
        }
        // Validation ends by writing the fields into the configurable, so a validated config
        // already holds the edited values.
        save(configurable);
    }

    @Override
    public void save(@NotNull RemoteConfigurable configurable) {
        GitLabConfig config = (GitLabConfig) configurable;
        // An unchanged placeholder keeps the stored token.
        String token = tokenField.getText();
        if (token != null) {
            config.getPassword().setValue(token);
        }
        if (serverUrlField != null) {
            String url = serverUrlField.getTextOrNull();
            // Blank text stores a null root URL, which the host lookup treats as gitlab.com.
            config.setRootUrl(url != null && !url.trim().isEmpty() ? RemoteUri.parse(url) : null);
        }
        config.setUseSshUrl(sshCheckbox.isSelected());
        config.setUseOAuthRepositoryAuthentication(oauthCheckbox.isSelected());
    }

    /**
     * Continues only once the account's token could be unlocked.
     */
    @Override
    public void authenticate(@NotNull RemoteConfigurable configurable, ClientCertificate certificate, @NotNull Runnable request) {
        // The check applies only when the token field is optional; if unlocking fails, the request
        // is dropped without running.
        if (tokenField.isOptional() && !((GitLabConfig) configurable).getPassword().unlock(certificate)) {
            return;
        }
        request.run();
    }

    @Override
    public void accept(String newToken) {
        // The token may arrive after the editor was closed.
        if (tokenField.getControl().isDisposed()) {
            return;
        }
        // Overwrites whatever the user had typed with the generated token.
        tokenField.setText(newToken);
    }
}

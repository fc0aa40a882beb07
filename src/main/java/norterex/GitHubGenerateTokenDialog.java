/*
 * Dialog that obtains a GitHub API token and passes it to a GitHubConfigEditor. create chooses the
 * server: with no root URL it targets github.com and shows a layout that takes only an OAuth code.
 * With a root URL it targets a server whose API sits under api/v3 and offers a choice between an
 * OAuth code and an account with password. On OK, generateToken disables the buttons, runs the
 * network exchange on the background context, then returns to the display thread to re-enable them
 * and either store the token and call the base generateToken or show the error. In the OAuth-only
 * layout oauthButton, accountField and passwordField stay null, which checkEditor and
 * generateToken test for.
 */
package norterex;

import java.io.IOException;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.eclipse.swt.SWT;

final class GitHubGenerateTokenDialog extends AbstractDialog implements CheckingEditor
{

    private static final JdkLogger log = LoggerFactory.getLogger("norterex.github");
    private final String tokenUrl;
    private final GitHubSettings settingsSource;
    private final GitHubConfigEditor tokenSink;
    private final boolean useOAuth;
    private final ProfessionalLicenseInfo tokenStore;
    private final SettingsHolder accountProvider;
    private final SecretValue httpClientFactory;
    private final BackgroundContext background;
    private final ServiceContext callbacks;
    private final boolean passwordMode;
    private final DialogParent uiContext;
    private final GitHubConfig serverSettings;
    private ChoiceEditor oauthButton;
    private LabeledTextInput codeField;
    private LabeledTextInput accountField;
    private PasswordField passwordField;

    public static GitHubGenerateTokenDialog create(@NotNull GitHubSettings settingsSource, @NotNull GitHubConfigEditor tokenSink, @NotNull SettingsHolder accountProvider, @NotNull SecretValue httpClientFactory, @NotNull ProfessionalLicenseInfo tokenStore, @NotNull BackgroundContext background, @NotNull ServiceContext callbacks, @NotNull DialogParent uiContext)
    {
        // Example: a null root URL gives github.com over HTTPS with useOAuth and passwordMode both
        // true; a root URL R gives API URL R resolved with api/v3, useOAuth false, and
        // passwordMode equal to GitHubConfig.isOAuthConfigured().
        RemoteUri rootUrl = settingsSource.getRootUrl();
        GitHubConfig serverSettings;
        boolean useOAuth;
        if(rootUrl == null)
        {
            serverSettings = GitHubConfig.forGitHubCom(Protocol.HTTPS);
            useOAuth = true;
        }
        else
        {
            serverSettings = GitHubConfig.create(rootUrl, RemoteUri.resolve(rootUrl, RepoPath.fromRelative("api/v3")), (java.nio.file.Path)null, (String)null, (String)null, Protocol.HTTPS);
            useOAuth = false;
        }
        // passwordMode decides whether onShow opens the token URL in a browser and whether the
        // OAuth choice starts selected.
        boolean passwordMode = rootUrl == null || GitHubConfig.isOAuthConfigured();

        return new GitHubGenerateTokenDialog(settingsSource, tokenSink, serverSettings, passwordMode, useOAuth, accountProvider, httpClientFactory, tokenStore, background, callbacks, uiContext);
    }

    private GitHubGenerateTokenDialog(@NotNull GitHubSettings settingsSource, @NotNull GitHubConfigEditor tokenSink, @NotNull GitHubConfig serverSettings, boolean passwordMode, boolean useOAuth, @NotNull SettingsHolder accountProvider, @NotNull SecretValue httpClientFactory, @NotNull ProfessionalLicenseInfo tokenStore, @NotNull BackgroundContext background, @NotNull ServiceContext callbacks, @NotNull DialogParent uiContext)
    {
        super(SWT.SHEET | SWT.DIALOG_TRIM | SWT.RESIZE, "sgGitHubGenerateToken", "Generate a new API token for GitHub", describeAuthentication(useOAuth, passwordMode), uiContext);
        this.serverSettings = serverSettings;
        // The token URL is derived once from the chosen server; it fills the read-only Link field
        // and is what onShow opens.
        this.tokenUrl = TokenRequester.tokenUrlFor(serverSettings);
        this.settingsSource = settingsSource;
        this.tokenSink = tokenSink;
        this.useOAuth = useOAuth;
        this.tokenStore = tokenStore;
        this.accountProvider = accountProvider;
        this.httpClientFactory = httpClientFactory;
        this.background = background;
        this.callbacks = callbacks;
        this.passwordMode = passwordMode;
        this.uiContext = uiContext;
        this.setTitle("Generate API Token");
        this.getOkButton().setLabel("Authenticate");
    }

    @Override
    public void checkEditor(@NotNull Editor editor) throws ValidationException
    {
        // Account and password rules apply only when the choice layout exists and the password
        // option is active; in every other case only the code field is checked, and any other
        // editor passes.
        if(oauthButton != null && !oauthButton.isSelected())
        {
            if(editor == accountField)
            {
                if(accountField.getValue() == null)
                    throw new ValidationException("Please enter your account (login).");
            }
            else
            {
                // The password is tested through its text, so an empty string fails just as null
                // does.
                if(editor == passwordField)
                    if(StringHelpers.isNullOrEmpty(passwordField.getText()))
                        throw new ValidationException("Please enter your password.");
            }
        }
        else if(editor == codeField && codeField.getValue() == null)
            throw new ValidationException("Please enter the code");
    }

    @Override
    protected void onShow()
    {
        super.onShow();
        // The browser opens as soon as the dialog shows, so the user can fetch the OAuth code to
        // paste.
        if(this.passwordMode)
            Browser.open(this.tokenUrl);

    }

    @Override
    protected void generateToken()
    {
        // Only the choice layout with the password option selected takes this path; the OAuth-only
        // layout has no oauthButton and always takes the code path.
        if(oauthButton != null && !oauthButton.isSelected())
        {
            // Precondition: the password path is used only for servers whose API URL does not
            // contain github.com, compared case-insensitively.
            Assertions.check(!serverSettings.getApiUrl().toString().toLowerCase().contains("github.com"));

            // Field text is read here on the display thread; the background task touches widgets
            // only after it is back on the display thread.
            String account = accountField.getText();
            String password = StringHelpers.nullToEmpty(passwordField.getText());
            Shell shell = this.getShell();
            // The wait cursor and disabled buttons block a second request until the display
            // callback restores them.
            shell.setCursor(ResourceManager.getCursor(SWT.CURSOR_WAIT));
            this.getOkButton().setEnabled(false);
            this.getCancelButton().setEnabled(false);
            background.execute(() -> {
                PromptHandler promptHandler = new PromptHandler(uiContext);
                AccountProvider credentials = new AccountProvider(this.httpClientFactory, uiContext);
                // Results are handed over from the background thread to the display thread
                String[] token = new String[1];
                String[] error = new String[1];

                try
                {
                    GitHubConfig userSpecific = GitHubConfigRegistry.createOAuth(this.settingsSource, this.tokenStore);
                    token[0] = (new TokenRequester(userSpecific, promptHandler, this.accountProvider, credentials, this.callbacks, this.uiContext)).request(account, password);
                }
                catch(AuthException ex)
                {
                    log.error(ex.getMessage(), ex);
                    // An authentication failure is logged but leaves both slots null, so the
                    // display callback only restores the cursor and buttons and shows no message.
                    error[0] = null;
                }
                catch(IOException | OperationFailedException e)
                {
                    log.error(e.getMessage(), e);
                    // Example: account dev failing with message timeout shows "Failed to request
                    // token for 'dev': timeout".
                    error[0] = "Failed to request token for \'" + account + "\': " + e.getMessage();
                }

                // A token takes precedence over an error: it goes to tokenSink and the base
                // generateToken runs; an error is shown and focus returns to the password field.
                ResourceManager.runInDisplay(() -> {
                    shell.setCursor(null);
                    this.getOkButton().setEnabled(true);
                    this.getCancelButton().setEnabled(true);
                    if(token[0] != null)
                    {
                        this.tokenSink.setApiToken(token[0]);
                        super.generateToken();
                    }
                    else if(error[0] != null)
                    {
                        this.showError(error[0], true);
                        this.passwordField.focus();
                    }

                }, shell);
            });
        }
        else
        {
            String code = this.codeField.getText();
            Shell shell = this.getShell();
            shell.setCursor(ResourceManager.getCursor(SWT.CURSOR_WAIT));
            this.getOkButton().setEnabled(false);
            this.getCancelButton().setEnabled(false);
            this.background.execute(() -> {
                String[] token = new String[1];
                String[] error = new String[1];

                try
                {
                    // The pasted code is exchanged with the chosen server; only IOException is
                    // caught, and its message alone becomes the error text.
                    token[0] = TokenRequester.exchangeCode(code, this.serverSettings, this.callbacks, this.accountProvider, new AccountProvider(this.httpClientFactory, this.uiContext), this.uiContext);
                }
                catch(IOException e)
                {
                    log.error(e.getMessage(), e);
                    error[0] = e.getMessage();
                }

                // Same hand-back as the password path, except that on error focus returns to the
                // code field.
                ResourceManager.runInDisplay(() -> {
                    shell.setCursor(null);
                    this.getOkButton().setEnabled(true);
                    this.getCancelButton().setEnabled(true);
                    if(token[0] != null)
                    {
                        this.tokenSink.setApiToken(token[0]);
                        super.generateToken();
                    }
                    else if(error[0] != null)
                    {
                        this.showError(error[0], true);
                        this.codeField.focus();
                    }

                }, shell);
            });
        }

    }

    @Override
    @NotNull
    protected Control createControl(@NotNull Composite composite)
    {
        Composite panel = Widgets.createPanel(composite);

        // Code and Link fields are built in both layouts; Link is read-only and shows the token
        // URL in case the browser did not open.
        this.codeField = new LabeledTextInput("Code", false, panel);
        LabeledTextInput link = new LabeledTextInput("Link", false, panel);
        link.setEditable(false);
        link.setText(this.tokenUrl);
        this.codeField.addTo(this.focusGroup);
        link.addTo(this.focusGroup);
        // OAuth-only layout: only the code field is checked, and the choice widgets are never
        // created.
        if(this.useOAuth)
        {
            this.getEditorRegistry().registerCheckingEditor(this.codeField, this);
            GridBuilder grid = GridBuilder.of(panel);
            grid.setDefaultFill();
            grid.setSpacing();
            grid.setMargins();
            grid.place(this.codeField, grid.getParent(), 0);
            grid.endRow();
            grid.place(createBrowserHint(panel), grid.getParent(), 2);
            grid.endRow();
            grid.place(link, grid.getParent(), 0);
        }
        else
        {
            // Choice layout: both options share one group, and every editor, including both
            // choices, is registered with this checker.
            EditorGroup group = new EditorGroup();
            this.oauthButton = new ChoiceEditor("Authenticate using OAuth (recommended)", group, panel);
            ChoiceEditor passwordChoice = new ChoiceEditor("Authenticate with your GitHub account and password", group, panel);
            this.accountField = LabeledTextInput.create("Account", panel);
            this.passwordField = new PasswordField("Password", panel);
            this.oauthButton.addTo(this.focusGroup);
            passwordChoice.addTo(this.focusGroup);
            this.accountField.addTo(this.focusGroup);
            this.passwordField.addTo(this.focusGroup);
            EditorRegistry registry = this.getEditorRegistry();
            registry.registerCheckingEditor(this.oauthButton, this);
            registry.registerCheckingEditor(this.codeField, this);
            registry.registerCheckingEditor(passwordChoice, this);
            registry.registerCheckingEditor(this.accountField, this);
            registry.registerCheckingEditor(this.passwordField, this);
            // Each option is bound to the rows beneath it, so code and link go with the OAuth
            // option and account and password go with the password option.
            EditorBinder.group(this.oauthButton, EditorBinder.row(this.codeField), EditorBinder.row(link));
            EditorBinder.group(passwordChoice, EditorBinder.row(this.accountField), EditorBinder.row(this.passwordField));
            // passwordMode true preselects OAuth; false preselects the password option and focuses
            // the password field.
            this.oauthButton.setSelected(this.passwordMode);
            if(this.passwordMode)
            {
                this.oauthButton.select();
            }
            else
            {
                passwordChoice.select();
                this.passwordField.focus();
            }

            GridBuilder grid = GridBuilder.of(panel);
            grid.setWrap();
            grid.setDefaultFill();
            grid.setSpacing();
            grid.setMargins();
            grid.place(this.oauthButton.getControl(), grid.getParent(), 0, 1, 4);
            grid.endRow();
            grid.place(this.codeField, grid.getParent(), 1);
            grid.endRow();
            grid.place(createBrowserHint(panel), grid.getParent(), 3);
            grid.endRow();
            grid.place(link, grid.getParent(), 1);
            grid.startGap();
            grid.place(passwordChoice.getControl(), grid.getParent(), 0, 1, 4);
            grid.endRow();
            grid.place(this.accountField, grid.getParent(), 1);
            grid.endRow();
            grid.place(this.passwordField, grid.getParent(), 1);
        }

        return panel;
    }

    @NotNull
    private static String describeAuthentication(boolean useOAuth, boolean passwordMode)
    {
        // useOAuth decides first; otherwise passwordMode false asks only for credentials, and true
        // mentions both OAuth and credentials.
        if(useOAuth)
            return "Paste the OAuth code from your browser.";
        else if(!passwordMode)
            return "Authenticate at GitHub by providing your credentials.";
        else
            return "Authenticate at GitHub using OAuth or by providing your credentials.";
    }

    @NotNull
    private static Control createBrowserHint(Composite composite)
    {
        // Wrap width scales with the display, e.g. 400 at scale 1 and 800 at scale 2; the text
        // includes the label from RepositoryLabels.
        return FieldFactory.createWrappedLabel("Your browser should have opened automatically, let you authenticate with your preferred account at GitHub and grant access to " + RepositoryLabels.getLabelB() + ". If this didn\'t happen, manually open following link:", ResourceManager.getDefaultTheme().getLabelStyle(), 400 * Composites.getScale(composite), composite);
    }
}

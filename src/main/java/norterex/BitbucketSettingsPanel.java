/*
 * Settings panel for Bitbucket that builds a token password field, a button wired to
 * GenerateTokenAction and two checkboxes, and moves checkbox values to and from a
 * BitbucketSettings object. createControl must run before any other method, because it creates the
 * widgets that every other method reads. GenerateTokenAction is given this panel, and onToken
 * stores any token handed back to it and sets tokenChanged. runIfTokenValid hands off to
 * TokenValidationTask, which reads tokenField and tokenChanged directly, so those two members stay
 * package-visible.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class BitbucketSettingsPanel implements CheckingEditor, TokenCallback, RemoteConfigurablePanel<BitbucketSettings>
{
    /**
     * These five collaborators are only stored here and passed on to GenerateTokenAction when the
     * button is created.
     */
    private final SettingsHolder settings;
    private final SecretValue account;
    private final BackgroundContext accountProvider;
    private final FingerprintStore httpClientFactory;
    private final DialogParent callbacks;

    public BitbucketSettingsPanel(@NotNull SettingsHolder settings, @NotNull SecretValue account, BackgroundContext accountProvider, FingerprintStore httpClientFactory, @NotNull DialogParent callbacks)
    {
        this.settings = settings;
        this.account = account;
        this.accountProvider = accountProvider;
        this.httpClientFactory = httpClientFactory;
        this.callbacks = callbacks;
    }

    /**
     * Null until createControl runs; TokenValidationTask copies its text into the refresh-token
     * secret.
     */
    PasswordField tokenField;
    private Button requestTokenButton;
    private AgreementEditor sshCheckbox;
    private AgreementEditor oauthCheckbox;
    /**
     * Set only by onToken; when true, TokenValidationTask marks the settings as API v2 only and
     * clears their stored credentials.
     */
    boolean tokenChanged = false;

    @Override
    public void checkEditor(@NotNull Editor editor) throws ValidationException
    {
        // Fails only when the field is disabled and empty; an enabled field passes whatever it
        // holds, and the editor argument is never inspected.
        if(!tokenField.isEnabled() && tokenField.getValue() == null)
            throw new ValidationException("Please enter an OAuth 'refresh' token.");
    }


    @Override
    public void loadSettings(@NotNull BitbucketSettings bitbucket)
    {
        // Neither branch copies a stored token into the field; only the two checkbox states below
        // are taken from the settings.
        if(bitbucket.hasValidRefreshToken())
            tokenField.clear();
        else
            tokenField.setValue(null);

        this.sshCheckbox.setSelected(bitbucket.isUseSshUrl());
        this.oauthCheckbox.setSelected(bitbucket.isUseOAuthRepositoryAuthentication());
    }


    @NotNull
    @Override
    public Control createControl(@NotNull LayoutParent context, @NotNull Composite parent)
    {
        Composite control = Widgets.createPanel(parent);

        tokenField = new PasswordField("Token", control);
        tokenField.initialize();

        requestTokenButton = MenuItemFactory.createButton(new GenerateTokenAction(this, settings, account, accountProvider, httpClientFactory, callbacks), control);

        sshCheckbox = new AgreementEditor("Use SSH instead of HTTPS to access repositories", control);
        oauthCheckbox = new AgreementEditor("Use OAuth token for repository authentication (instead of password)", control);
        // Starts selected; loadSettings later overwrites this with the stored value.
        oauthCheckbox.setSelected(true);
        EditorBinder.group(sshCheckbox, true, EditorBinder.row(oauthCheckbox));

        GridBuilder grid = GridBuilder.of(control);
        grid.setContext(0, context);
        grid.setSpacing();
        grid.setMargins();
        grid.place(tokenField, grid.getParent(), 0);
        grid.endRow();
        grid.place(requestTokenButton, grid.getParent(), 2, true, true, true, false);
        grid.startGap();
        grid.place(sshCheckbox, grid.getParent(), 0, 1, 3);
        grid.endRow();
        grid.place(oauthCheckbox, grid.getParent(), 0, 1, 3);

        return control;
    }

    @Override
    public void onToken(String token)
    {
        this.tokenField.setValue(token);
        tokenChanged = true;
    }

    @Override
    public void layoutControls(@NotNull TabOrderGroup focusGroup)
    {
        tokenField.addTo(focusGroup);
        focusGroup.add(requestTokenButton);
        sshCheckbox.addTo(focusGroup);
        oauthCheckbox.addTo(focusGroup);
    }

    @Override
    public void validateAndSave(@NotNull BitbucketSettings bitbucket) throws InvalidSettingsException
    {
        // The field check is rethrown as an InvalidSettingsException tied to tokenField, with a
        // hint toward Request Token; checkbox values are saved only when the check passes.
        try
        {
            checkEditor(tokenField);
        }
        catch (ValidationException e)
        {
            throw new InvalidSettingsException(tokenField, "sgBitbucketSettingsInvalidToken", e.getMessage(), "Please enter an OAuth 'refresh' token or use 'Request Token' to generate a token.");
        }
        saveSettings(bitbucket);
    }

    @Override
    public void saveSettings(@NotNull BitbucketSettings bitbucket)
    {
        // Only the checkbox states are written here; the token text reaches the settings through
        // runIfTokenValid and TokenValidationTask instead.
        bitbucket.setUseSshUrl(sshCheckbox.isSelected());
        bitbucket.setUseOAuthRepositoryAuthentication(oauthCheckbox.isSelected());
    }

    @Override
    public void runIfTokenValid(BitbucketSettings bitbucket, ClientCertificate certificate, Runnable onSuccess)
    {
        // With the field enabled, onSuccess runs at once with no network check; otherwise the
        // settings' refresh-token secret is verified with the certificate and handed a
        // TokenValidationTask that leads on to onSuccess.
        if(tokenField.isEnabled())
        {
            onSuccess.run();
        }
        else
        {
            SecretValue token = bitbucket.getRefreshTokenOrNull();
            token.verify(certificate, new TokenValidationTask(this, bitbucket, token, certificate, onSuccess));
        }
    }

    @Override
    public void addModifyListener(@NotNull EditorListener listener)
    {
        tokenField.addModifyListener(listener);
        sshCheckbox.addModifyListener(listener);
        oauthCheckbox.addModifyListener(listener);
    }

    @Override
    public void registerEditors(@NotNull EditorRegistry registry)
    {
        // Only the token field is registered with this checker, which fits checkEditor always
        // testing tokenField regardless of its argument.
        registry.registerCheckingEditor(tokenField, this);
    }
}

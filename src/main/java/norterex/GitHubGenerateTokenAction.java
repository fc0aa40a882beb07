/*
 * Action labelled Generate API Token that, when performed, asks the settings editor for a
 * configuration and opens a token-generation dialog built from that configuration plus the objects
 * stored at construction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class GitHubGenerateTokenAction extends ActionBase
{

    private final GitHubConfigEditor settings;
    private final SettingsHolder accountProvider;
    private final SecretValue httpClientFactory;
    private final ProfessionalLicenseInfo tokenStore;
    private final BackgroundContext preferences;
    private final ServiceContext callbacks;
    private final DialogParent uiContext;

    public GitHubGenerateTokenAction(@NotNull GitHubConfigEditor settings, @NotNull SettingsHolder accountProvider, @NotNull SecretValue httpClientFactory, @NotNull ProfessionalLicenseInfo tokenStore, @NotNull BackgroundContext preferences, @NotNull ServiceContext callbacks, @NotNull DialogParent uiContext)
    {
        super();
        this.settings = settings;
        this.accountProvider = accountProvider;
        this.httpClientFactory = httpClientFactory;
        this.tokenStore = tokenStore;
        this.preferences = preferences;
        this.callbacks = callbacks;
        this.uiContext = uiContext;
        this.setName("Generate API Token");
    }

    @Override
    protected void performAction()
    {
        // The dialog is created inside the callback, so nothing opens until the editor hands over
        // a configuration, and each configuration handed over gets a new dialog.
        this.settings.requestConfiguration((s) -> {
            // The stored fields go to the dialog unchanged, in constructor order, after the
            // configuration the callback received.
            GitHubGenerateTokenDialog.create(s, this.settings, this.accountProvider, this.httpClientFactory, this.tokenStore, this.preferences, this.callbacks, this.uiContext).open(DialogResultHandler.CALLBACK);
        });

    }
}

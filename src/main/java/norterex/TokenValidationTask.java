/*
 * Task handed to verify by BitbucketSettingsPanel.runIfTokenValid. It copies the panel's token
 * text into the refresh-token secret and validates it, passing a TokenValidationCallback that runs
 * onValid. If the panel reports a changed token, the settings first switch to API v2 only and drop
 * their stored credentials.
 */
package norterex;

class TokenValidationTask extends AbstractTask
{
    final BitbucketSettings settings;
    final SecretValue account;
    final ClientCertificate progress;
    final Runnable onValid;
    final BitbucketSettingsPanel panel;

    TokenValidationTask(BitbucketSettingsPanel panel, BitbucketSettings settings, SecretValue account, ClientCertificate progress, Runnable onValid)
    {
        this.panel = panel;
        this.settings = settings;
        this.account = account;
        this.progress = progress;
        this.onValid = onValid;
    }

    @Override
    public void execute()
    {
        if(panel.tokenChanged)
        {
            settings.markPurelyApiV2();
            settings.setCredentials((NamedTimestamp)null);
        }

        this.account.setValue(panel.tokenField.getText());
        this.account.validate(this.progress, new TokenValidationCallback(this));
    }
}

/*
 * A sheet dialog that sends the user to GitLab's OAuth authorize page in the browser, then takes
 * the pasted access token and checks it before handing it on. Confirming runs a background request
 * for the current username with the token against gitlab.com over HTTPS; only if that succeeds is
 * the token passed to the TokenListener and the dialog confirmed. While the check runs the wait
 * cursor shows and both buttons are disabled, and they are restored on the UI thread however it
 * ends.
 */
package norterex;

import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

final class GitLabTokenDialog extends AbstractDialog {
  @NotNull
  private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.gitlab");

  /**
   * The same link is opened by openBrowser and shown read-only in the dialog for manual copying.
   */
  @NotNull
  private final String authUrl = "https://gitlab.com/oauth/authorize?client_id=YOUR_GITLAB_CLIENT_ID&redirect_uri=http%3A%2F%2Fwww.vendor.example%2Fsmartgit%2Fgitlab-callback&response_type=token&state=none";
  @NotNull
  private final TokenListener tokenConsumer;
  @NotNull
  private final SettingsHolder settings;
  @NotNull
  private final SecretValue context;
  @NotNull
  private final BackgroundContext taskRunner;
  @NotNull
  private final ConnectionMonitor monitor;
  @NotNull
  private final DialogParent parent;

  private LabeledTextInput tokenField;

  public GitLabTokenDialog(@NotNull TokenListener tokenConsumer, @NotNull SettingsHolder settings, @NotNull SecretValue context, @NotNull BackgroundContext taskRunner, @NotNull ConnectionMonitor monitor, @NotNull DialogParent parent) {
    super(SWT.SHEET | SWT.DIALOG_TRIM | SWT.RESIZE, "sgGitLabGenerateToken", "Enter the generated token", "Authenticate at GitLab and enter the generated token.", parent);

    this.tokenConsumer = tokenConsumer;
    this.settings = settings;
    this.context = context;
    this.taskRunner = taskRunner;
    this.monitor = monitor;
    this.parent = parent;

    setConfirmLabel("Request Access Token");
  }

  @Override
  protected void openBrowser() {
    super.openBrowser();

    Browser.open(this.authUrl);
  }

  @Override
  protected void onConfirm() {
    // Read on the UI thread before handing off, since the text widget may not be touched from the
    // background task.
    final String token = tokenField.getText();

    final Shell shell = getDialogShell();
    shell.setCursor(ResourceManager.getSystemCursor(SWT.CURSOR_WAIT));

    getConfirmButton().setEnabled(false);
    getCancelButton().setEnabled(false);

    taskRunner.execute(() -> {
      // Single-element arrays let the background lambda report a result, as captured locals must
      // be effectively final; at most one holder gets set.
      final String[] tokenHolder = new String[1];
      final String[] errorHolder = new String[1];
      try {
        // the token is accepted only if the current user can be fetched with it
        GitLabConnectionSettings connectionSettings = GitLabConnectionSettings.forGitLabCom(Protocol.HTTPS);
        GitLabConnection gitLabApi = new GitLabConnection(connectionSettings, token, settings, new DialogCredentialSource(context, parent), monitor, parent);
        new GitLabUserProjects(gitLabApi).getCurrentUsername();
        tokenHolder[0] = token;
      } catch (IOException | RemoteApiException e) {
        LOG.error(e.getMessage(), e);
        errorHolder[0] = e.getMessage();
      } catch (RuntimeException e) {
        LOG.error(e.getMessage(), e);
      }

      // Hops back to the UI thread for the widget changes, tied to this shell.
      ResourceManager.asyncExec(() -> {
        shell.setCursor(null);

        getConfirmButton().setEnabled(true);
        getCancelButton().setEnabled(true);

        if (tokenHolder[0] != null) {
          tokenConsumer.accept(tokenHolder[0]);
          super.onConfirm();
        } else if (errorHolder[0] != null) {
          showMessage(errorHolder[0], true);
          tokenField.focus();
        }
      }, shell);
    });
  }

  @NotNull
  @Override
  protected Control buildContent(@NotNull Composite parent) {
    Composite panel = Widgets.createPanel(parent);

    tokenField = new LabeledTextInput("Token", false, panel);
    tokenField.addModifyListener(modifyListener);

    LabeledTextField urlField = new LabeledTextField("Link", true, panel);
    urlField.addModifyListener(modifyListener);
    urlField.setEditable(false);
    urlField.setText(this.authUrl);
    // The preferred width of 300 is multiplied by the control's scale factor, e.g. 600 at a factor
    // of 2, while the height stays 100.
    urlField.setPreferredSize(new Point(300 * Composites.getScaleFactor(urlField.getControl()), 100));

    GridBuilder builder = GridBuilder.create(panel);
    builder.addLabelColumn();
    builder.addGapColumn();
    builder.addFillColumn();

    builder.add(tokenField, builder.nextRow(), 0);

    builder.addGap();
    builder.addSpanning(FieldFactory.createWrappedLabel("Your browser should have opened automatically, let you authenticate with your preferred account at GitLab and grant access to " + RepositoryLabels.getLabelB() + ". If this didn't happen, manually open following link:", ResourceManager.getStyles().getDefaultFont(), 400 * Composites.getScaleFactor(panel), panel), builder.nextRow(), 0, 1, 3);

    builder.addGap();

    //noinspection SuspiciousNameCombination
    int y = builder.nextRow();
    builder.addFillRow();

    builder.addSpanning(urlField, y, 0, 2, 1);

    return panel;
  }
}

/*
 * An action titled Generate Token. On execution it builds a GitLabTokenDialog from the listener,
 * settings holder, secret value, background context, callbacks and dialog parent given at
 * construction, and shows it with DialogResultHandler.DEFAULT.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class GitLabGenerateTokenAction extends ActionBase {

  public GitLabGenerateTokenAction(@NotNull final TokenListener listener, @NotNull final SettingsHolder
      account, @NotNull final SecretValue settings,
                              @NotNull final BackgroundContext project,
                              @NotNull final ServiceCallbacks callbacks,
                              @NotNull final DialogParent progress) {
    // The constructor only stores its arguments; nothing is used until execute runs.
    listener1 = listener;
    this.account = account;
    this.settings = settings;
    this.project = project;
    this.callbacks = callbacks;
    this.progress = progress;
    setTitle("Generate Token");
  }

  @Override
  protected void execute() {
    // A new dialog is built on every execution, over the same stored arguments.
    new GitLabTokenDialog(listener1, account, settings, project, callbacks,
      progress).show(
      DialogResultHandler.DEFAULT);
  }

  private final TokenListener listener1;

  private final SettingsHolder account;

  private final SecretValue settings;

  private final BackgroundContext project;

  private final ServiceCallbacks callbacks;

  private final DialogParent progress;
}

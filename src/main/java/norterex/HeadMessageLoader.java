package norterex;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.Nullable;

/**
 * Provides a mechanism for the user to replace the entered commit
 * message with the message of the current HEAD commit.
 *
 * <p>A hotkey can be registered on a control; if it is pressed while no
 * message is entered, the message of the current HEAD commit is loaded.</p>
 *
 * <p>Optionally {@link #bindAutoLoad(AgreementEditor) auto-loading} can
 * also be bound to an editor.</p>
 *
 * <p>If a message is already entered, the user is asked before it is
 * replaced.</p>
 */

public abstract class HeadMessageLoader {

//////////////////////////////// Fields ////////////////////////////////

  final ConfigSettings settings;
  /**
   * Runs the repository read off the UI thread.
   */
  private final BackgroundContext executor;
  private final ClientEnvironmentFactory clientFactory;
  private final Shell shell;
  private final DialogParent progress;

////////////////////////////////// API //////////////////////////////////

  @Nullable protected abstract FileNode findRepo();

  @Nullable protected abstract String currentMessage();

  protected abstract void setMessage(String value);

/////////////////////////////// Operation ///////////////////////////////
  
  protected HeadMessageLoader(ConfigSettings settings, BackgroundContext executor, ClientEnvironmentFactory clientFactory, Shell shell, DialogParent progress) {
    this.settings = settings;
    this.executor = executor;
    this.clientFactory = clientFactory;
    this.shell = shell;
    this.progress = progress;
  }

  public void addHotKey(Control control) {
    control.addListener(SWT.KeyDown, new HotKeyListener(this));
  }

  public void bindAutoLoad(AgreementEditor editor) {
    editor.addListener(evt -> {
      if (editor.isActive()) {
        loadHeadMessage();
      }
    });
  }

  final void loadHeadMessage() {
    FileNode repo = findRepo();
    if (repo == null) return;

    // Git access runs on the executor; the UI update is posted back with runAsync on the shell.
    executor.execute(() -> {
      try {
        try (RepositoryClientEnvironment env = clientFactory.createClientEnvironment(repo)) {
          LocalGitRepository repository = env.getRepositoryHandle();
          CommitId head = repository.resolveHead();
          // Without a HEAD commit, for example in an empty repository, nothing is loaded.
          if (head == null) return;

          String s = repository.getCommit(head).getFullMessage();

          ResourceManager.runAsync(() -> {
            Runnable runnable = () -> setMessage(s);
            String string = currentMessage();

            // Nothing happens if the field already holds the trimmed HEAD message.
            if (Objects.equals(string, StringHelpers.trimToNull(s))) return;

            // An empty field is filled without asking.
            if (string == null) {
              runnable.run();
              return;
            }

            String key = "commit.amend.replaceWarning";
            // When the user chose never to replace an entered message, the load is skipped
            // silently.
            if (!settings.getBoolean(key, true)) return;

            ConfirmDialog dialog = new ConfirmDialog(
                DialogBase.WARNING,
                "sgHeadMessageListenerReplaceMessage",
                RepositoryLabels.getLabelB(),
                "Replace entered commit message with the HEAD commit's message?",
                "If the commit message input field is empty, the HEAD commit's message will be re-used automatically.",
                "Replace This Time",
                "Don't Replace",
                true, progress
            );
            dialog.addCheckbox("Never replace if a message is already entered", false);
            dialog.open(new ReplaceMessageOption(this, key, dialog, runnable));

          }, shell);
        }

      } catch (GitException ex) {
        // GitException is only logged, while OperationFailedException is also shown to the user.
        AbstractJob.LOG.debug("Operation cancelled.");
        AbstractJob.LOG.warn(ex.getMessage(), ex);

      } catch (OperationFailedException ex) {
        AbstractJob.LOG.error(ex.getMessage(), ex);
        ErrorHandler.show(ex, false, progress);
      }
    });
  }
}

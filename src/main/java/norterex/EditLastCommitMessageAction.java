/*
 * Edits the message of the repository's HEAD commit. launch refuses while the working tree is
 * merging, cherry-picking, reverting or bisecting, and otherwise queues this object as a task on
 * the file tree. run then opens a client environment and reads HEAD, its tracking status, body and
 * branches. It returns a Result that shows the edit dialog later. Confirming that dialog hands a
 * SetMessageTask the new summary together with the unchanged body.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class EditLastCommitMessageAction implements ExecuteCallback {

  public static void launch(FileNode repository, RepoView context) {
    WorkingTreeState state = repository.getWorkingTreeState();
    // NONE and REBASING both let the edit proceed; each of the other known states is mapped to a
    // word for the error text.
    if (state != WorkingTreeState.NONE && state != WorkingTreeState.REBASING) {
      String what;
      if (state == WorkingTreeState.MERGING) {
        what = "merging";
      }
      else if (state == WorkingTreeState.CHERRY_PICKING) {
        what = "cherry-picking";
      }
      else if (state == WorkingTreeState.REVERTING) {
        what = "reverting";
      }
      else if (state == WorkingTreeState.BISECTING) {
        what = "bisecting";
      }
      else {
        // Reached for any further state value, which throws instead of showing a dialog.
        throw new DetailedException("unexpected root state " + state);
      }

      Dialogs.showError("sgEditLastCommitMessageCantEdit", EditLastCommitTexts.getEditLastCommitName(), EditLastCommitTexts.getCannotEditMessage(),
              EditLastCommitTexts.describeInvalidRepoState(what), false, context.getDialogParent());
    }

    else {
      context.getFileTree().runTask(new EditLastCommitMessageAction(repository, context));
    }
  }

  final FileNode repository;

  final RepoView context;

  private EditLastCommitMessageAction(FileNode repository, RepoView context) {
    this.repository = repository;
    this.context = context;
  }

  public Result executeWith(@NotNull ClientEnvironmentFactory factory, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor, @NotNull DialogParent dialogParent) throws GitException {
    LOGGER.info("read last commit message for " + repository.getPath());

    // The environment is closed once prepareEdit returns, so everything the dialog needs is read
    // inside it and captured by the returned lambda.
    try (RepositoryClientEnvironment environment = factory.createClientEnvironment(repository)) {
      return prepareEdit(environment, monitor);
    }
  }

  private Result prepareEdit(RepositoryClientEnvironment environment, ProgressMonitor monitor) throws GitException {
    LocalGitRepository repo = environment.getRepositoryHandle();
    CommitId headCommit = repo.resolveHead();
    Boolean tracking = TrackingStatus.trackingEnabled(environment, monitor);
    // A null head means there is no commit to edit; a null tracking status gets the same message.
    if (headCommit == null || tracking == null) {
      return parent -> Dialogs.showMessage("sgEditLastCommitMessageCanEdit", EditLastCommitTexts.getEditLastCommitName(), EditLastCommitTexts.getCannotEditMessage(),
              EditLastCommitTexts.getNoCommitToEdit(), false, parent).handle(DialogResultHandler.DEFAULT);
    }

    // Unboxing tracking is safe here because null was handled above; a tracked HEAD is edited only
    // when the action-enabled check allows it.
    if (tracking && !context.getActionEnabledCheck().canRunAction()) {
      return parent -> Dialogs.showWarning("sgEditLastCommitMessageCanModifyAlreadyPushedCommit", UndoTexts.getUndoName(),
              "Can't modify an already pushed commit.",
              "If you know what you are doing and want to enable it, select the option '" + PushTexts.getAllowRewriteLabel()
                      + "' in the preferences.", false, parent).handle(DialogResultHandler.DEFAULT);
    }

    GitCommitInfo info = Checks.requireNonNull(repo.getCommit(headCommit));
    Set branches = BranchCollector.collect(info, repo);
    String summary = info.getSummary();
    String detail = info.getBody();

    // Runs later with the dialog parent: the summary prefills the dialog, while the body travels
    // separately through SetMessageTask as the detail.
    return parent -> {
      CommitMessageSection source = GitMessageSection.create(repository, context, parent);
      EditMessageDialog op = new EditMessageDialog(summary, source, () -> branches, null, context.getStatus(), parent);
      op.show(new SetMessageTask(this, op, detail));
    };
  }

  @Override
  public Result run(@NotNull Object service, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor, @NotNull DialogParent dialogParent) throws GitException {
    // The service must be a ClientEnvironmentFactory; any other type fails with a
    // ClassCastException.
    return executeWith((ClientEnvironmentFactory) service, options, monitor, dialogParent);
  }
}

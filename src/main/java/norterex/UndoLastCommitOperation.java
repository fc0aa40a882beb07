/*
 * Prepares the undo of the last commit by opening a client environment and inspecting HEAD and the
 * tracking status. It returns a Result that shows the matching dialog once given an owner. With no
 * HEAD commit or an unknown tracking status, that is an error dialog. When tracking is on and the
 * context's action check refuses, it is a warning about rewriting pushed commits. Otherwise it is
 * a confirmation dialog whose handler receives this operation.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Commit operation to rollback HEAD.
 */
final class UndoLastCommitOperation implements ExecuteCallback {
  final FileNode repository;
  final FileTree preferences;
  @NotNull final RepoView context;

  public UndoLastCommitOperation(FileNode repository, RepoView context) {
    this.repository = repository;
    this.preferences = context.getFileTree();
    this.context = context;
  }

  public Result execute(@NotNull ClientEnvironmentFactory factory, @NotNull ProgressDisplay options,
    @NotNull ProgressMonitor monitor, @NotNull DialogParent parent) throws GitException {
    LOGGER.debug("Undo last commit "+repository.getPath());
    // The environment is closed before the returned dialog action runs, so the action only uses
    // values captured here.
    try (RepositoryClientEnvironment clientEnv = factory.createClientEnvironment(repository)) {
      return createUndoAction(clientEnv, monitor);
    }
  }

  /**
   * Create an action for the "undo last commit" operation.
   * Asks for a confirmation if the last commit can be undone, otherwise tells why it can't.
   */
  @Nullable
  private Result createUndoAction(RepositoryClientEnvironment clientEnv,
                                  @NotNull ProgressMonitor monitor) throws GitException {
    LocalGitRepository repositoryHandle = clientEnv.getRepositoryHandle();
    CommitId previousCommitId = repositoryHandle.resolveHead();

    // Null means the tracking status could not be determined, which blocks the undo just like a
    // missing HEAD.
    Boolean trackingEnabled = TrackingStatus.trackingEnabled(clientEnv, monitor);

    if (previousCommitId != null && trackingEnabled != null) {
      // Enabled tracking alone does not block; the action check decides whether pushed commits may
      // be rewritten.
      if (trackingEnabled && !context.getActionEnabledCheck().canRunAction()) {
        return (DialogParent owner) -> {
          Dialogs.showWarning("sgUndoLastCommitCantModifyPushedCommit", UndoCommitTexts.getUndoName(),
            "Can't modify an already pushed commit.",
            "If you know what you are doing and want to enable it, select the option '" +
              PushTexts.getAllowRewriteLabel() + "' in the preferences.",
            false, owner)
            .onResult(DialogResultHandler.NONE);
        };
      } else {
        // The confirmation shows the HEAD commit's shortened message (held in the variable named
        // commitId), author and date; the question and description also depend on the tracking
        // flag.
        GitCommitInfo previousCommitInfo = Assertions.assertNotNull(repositoryHandle.getCommit(previousCommitId));

        // Ask for a confirmation
        String question = UndoCommitTexts.getUndoQuestion(trackingEnabled);
        String commitId = CommitMessageShortener.toShortMessage(previousCommitInfo.getMessage());
        String referenceInfo = previousCommitInfo.getAuthorName();
        java.util.Date commitInfo = previousCommitInfo.getDate();

        // The commit date is shown in the user's date format.
        String description = UndoCommitTexts.describeUndoCommit(
            trackingEnabled, commitId, referenceInfo, commitInfo, context.getLastChangedProvider().getDateFormat());

        return (DialogParent owner) -> {
          // Both the dialog and its result handler receive this operation, giving them access to
          // its repository, preferences and context.
          new UndoLastCommitConfirmDialog(this, "sgUndoLastCommitConfirm", UndoCommitTexts.getUndoName(), question,
              description, UndoCommitTexts.getUndoActionName(), trackingEnabled, owner)
              .onResult(new UndoLastCommitConfirmHandler(this));
        };
      }
    } else {
      return (DialogParent owner) -> {
             Dialogs.showError("sgUndoLastCommitCantUndo", UndoCommitTexts.getUndoName(),
               UndoCommitTexts.getCannotUndoMessage(), UndoCommitTexts.getNoCommitToUndoMessage(), false, owner)
               .onResult(DialogResultHandler.NONE);
           };
    }
  }

  @Override
  public Result run(@NotNull Object factory, @NotNull ProgressDisplay options,
                    @NotNull ProgressMonitor monitor, @NotNull DialogParent parent)
                        throws GitException {
    // The factory must be a ClientEnvironmentFactory; any other type fails with
    // ClassCastException.
    return execute((ClientEnvironmentFactory) factory, options, monitor, parent);
  }
}

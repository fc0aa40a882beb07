/*
 * Runs the commit the dialog was confirmed with. It reads the dialog's options and message, picks
 * the previous message to pass to the template, and hands the commit to the flow's host executor
 * under a "Commit" task name. A local-changes commit becomes a CommitTask on the chosen paths;
 * otherwise a GitCommitOperation runs on the selected nodes. During a merge, when a simple commit
 * is chosen, a job deleting MERGE_HEAD is queued first.
 */
package norterex;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

class CommitDialogTask extends Task {
  final StagedCommitDialog state;
  final FileNode repo;
  final ChangeSet changes;
  final String message;
  final CommitFlow owner;

  CommitDialogTask(CommitFlow owner, StagedCommitDialog state, FileNode repo, ChangeSet changes, String message) {
    super();
    this.owner = owner;
    this.state = state;
    this.repo = repo;
    this.changes = changes;
    this.message = message;
  }

  @Override
  protected void perform() {
    PathSet target = state.getCommitTarget();
    boolean amend = state.isAmending();
    CommitPush pushTask = state.getPushTask();
    boolean signOff = state.isSignOff();
    boolean bypassHook = state.isBypassHook();
    boolean local = state.isLocalSelected();

    String text = CommitFlow.messageFor(state.getMessageText(), repo);
    String oldMessage = null;

    // Example: with local changes selected, a non-empty change set, and the dialog's initial
    // message "Fix" edited to "Fix bug", "Fix" becomes the old message; otherwise, only during a
    // split rebase is the rebase's message used.
    if (local && !changes.isEmpty() && !Objects.equals(text, message)) {
      oldMessage = message;
    }
    else if (repo != null) {
      RebaseState rebaseState = repo.getRebaseState();
      if (rebaseState != null && rebaseState.getAction() == RebaseStateKind.split) {
        oldMessage = rebaseState.getMessage();
      }
    }

    MessageTemplate messageTemplate = new MessageTemplate(text, oldMessage, owner.context, false);
    TaskName taskName = new TaskName("Commit").withIcon(Icons.get("commit", owner.host.getIconSet()));
    // A simple commit chosen during a merge has HEAD as its only parent: the merge head goes first.
    if (repo != null && !repo.getMergeHeads().isEmpty() && !state.isMergeSelected()) {
      owner.host.getExecutor().execute(new ActionWrapper.GitJob(repo, ChangeKind.ALL, (environment, listener, options) ->
          ActionWrapper.runGit(environment, listener, "update-ref", java.util.Arrays.asList("-d", "MERGE_HEAD"))), taskName);
    }

    if (local) {
      // The local commit works on the chosen files of the repository.
      Set<DataSource> files = new java.util.LinkedHashSet<>();
      for (RepoPath path : target.getItems()) {
        files.add(new DataSourceImpl(repo, path));
      }
      owner.host.getExecutor().execute(
          new CommitTask(files, messageTemplate, amend, signOff, bypassHook, pushTask),
          taskName);
    }
    else {
      Set<FileNode> items = CommitSelection.fromNodes(target.getItems());
      // If the target paths map to no nodes, the whole repository node is committed instead.
      if (items.isEmpty() && repo != null) {
        items = Collections.singleton(repo);
      }

      owner.host.getExecutor().execute(
          GitCommitOperation.createForEntries(items, messageTemplate, amend, signOff, bypassHook, pushTask),
          taskName);
    }
  }
}

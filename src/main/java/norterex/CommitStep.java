/*
 * Commit step that checks whether amending is allowed once the base collection is done, then
 * commits the collected changes through the owner's commit flow.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CommitStep extends AbstractCommitStep {

//////////////////////////////// Fields ////////////////////////////////

  private final CommitAmendChecker changeSet = new CommitAmendChecker();
  final RepoStateSource repoState;
  final CommitFlowOwner owner;

//////////////////////////// Initialization ////////////////////////////

  CommitStep(
      CommitFlowOwner owner,
      RepoRef repo, OperationRunner runner, ScanSettings settings,
      RepoStateSource repoState) {
    super(repo, runner, settings);
    this.owner = owner;
    this.repoState = repoState;
  }

/////////////////////////////// Actions ////////////////////////////////

  @Override
  protected void doCollect(@NotNull RepositoryClientEnvironment env, @NotNull ProgressMonitor monitor, @NotNull ProgressMonitor context) throws OperationFailedException {
    // The base collection runs first, and the amend check then reuses the same client environment
    // and reports through the context monitor.
    super.doCollect(env, monitor, context);
    changeSet.checkAmendAllowed(env, owner.flow.host.getConfig(), context);
  }

  @Override
  protected void applyResult(@NotNull ChangeSet result) {
    // The single copy is passed as both change-set arguments, together with true, a null message
    // and the amend checker filled in during collection.
    ChangeSet changes = ChangeSet.copyOf(result);
    owner.flow.commitChanges(repoState.getRepository(), changes, changes, true, null, changeSet, owner.dialogParent);
  }
}

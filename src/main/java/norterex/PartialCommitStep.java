/*
 * Commit step over staged changes. It collects the staged files, opens the repository's git
 * config, checks whether amending is allowed, and then commits through the owner's runner.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class PartialCommitStep extends StagedChangesTask {

//////////////////////////////// Fields ////////////////////////////////

  private final CommitAmendChecker changeSet = new CommitAmendChecker();
  private GitConfigSource index;
  final FileNode targetRepo;
  final ChangeSet changes;
  final CommitFlow owner;

////////////////////////////////// Init /////////////////////////////////

  PartialCommitStep(CommitFlow owner, RootedRepository repo, ScanSettings scanSettings, FileNode targetRepo, ChangeSet changes) {
    super(repo, scanSettings);
    this.owner = owner;
    this.targetRepo = targetRepo;
    this.changes = changes;
  }

////////////////////////////// Operation ////////////////////////////////

  @Override
  protected void doCollect(@NotNull RepositoryClientEnvironment env, @NotNull ProgressMonitor monitor, @NotNull ProgressMonitor context) throws OperationFailedException {
    // The base collection reports through a sub-monitor built with the range 0 to 9 of 10 over the
    // outer monitor.
    ProgressMonitor adjusted = SubProgress.of(monitor, 0L, 9L, 10L);
    super.doCollect(env, adjusted, context);

    LocalGitRepository repo = env.getRepositoryHandle();
    index = GitConfig.open(repo.getDirectory(), repo.getFileSystem());
    changeSet.checkAmendAllowed(env, owner.host.getConfig(), context);
  }

  @Override
  protected void applyChanges(@NotNull ChangeSet result, DialogParent progress) {
    // The fields are read into locals before the lambda; the config field is only set in
    // doCollect, so collection must run before applyChanges.
    GitConfigSource tmp = index;
    FileNode targetRepo = this.targetRepo;
    ChangeSet changes = this.changes;
    // Unlike CommitStep, the constructor's change set and the collected result go in as separate
    // arguments, and false is passed where CommitStep passes true.
    owner.runner.run(tmp, progress, () -> owner.commitChanges(targetRepo, changes, result, false, null, changeSet, progress));
  }
}

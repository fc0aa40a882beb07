/*
 * Follow-up task for entries that are not simple. It collects staged changes using 9 of 10
 * progress units, opens the repository's git config and checks amend rules. It then resolves the
 * entry through the owner, running inside the owner's OperationRunner with that config.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ResolveFileTask extends StagedChangesTask {
    private final CommitAmendChecker resultCollector = new CommitAmendChecker();
    private GitConfigSource baseCommit;

    final FileNode file;

    final ChangeSet change;

    final ConflictResolveTask parent;

    ResolveFileTask(final ConflictResolveTask parent, final RootedRepository first, final ScanSettings scanSettings, final FileNode file, final ChangeSet change) {
        super(first, scanSettings);
        this.parent = parent;
        this.file = file;
        this.change = change;
    }

    @Override
    protected void doCollect(@NotNull final RepositoryClientEnvironment env, @NotNull final ProgressMonitor commitOptions, @NotNull final ProgressMonitor monitor) throws OperationFailedException {
        // The superclass gets the 0 to 9 share of a 10-unit progress range.
        super.doCollect(env, SubProgress.of(commitOptions, 0L, 9L, 10L), monitor);
        LocalGitRepository repo = env.getRepositoryHandle();
        // baseCommit is set here and read in applyChanges, so doCollect must run first.
        this.baseCommit = GitConfig.open(repo.getDirectory(), repo.getFileSystem());
        this.resultCollector.checkAmendAllowed(env, this.parent.owner.view.getRepositoryState(), monitor);
    }

    @Override
    protected void applyChanges(@NotNull final ChangeSet id, final DialogParent dialogParent) {
        final OperationRunner checker = this.parent.owner.checker;
        final GitConfigSource config = this.baseCommit;
        final FileNode node = this.file;
        final ChangeSet output2 = this.change;
        final String s = this.parent.label;
        // The stored change goes first and the newly collected set second, with the flag false.
        // The direct path in ConflictResolveTask passes true instead.
        checker.run(config, dialogParent, () -> parent.owner.resolve(node, output2, id, false, s, resultCollector, dialogParent));
    }
}

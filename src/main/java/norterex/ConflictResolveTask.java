/*
 * Resolves the conflict of one entry. load gathers data through the superclass and checks whether
 * amending is allowed. apply then either resolves the entry directly through the owner or, for
 * entries that are not simple, schedules a ResolveFileTask, which collects again and resolves
 * later.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ConflictResolveTask extends ConflictTask {
    /**
     * Filled by the amend check in load and handed on to owner.resolve, so load has to run before
     * apply.
     */
    private final CommitAmendChecker resultCollector = new CommitAmendChecker();
    final EntryState entryState;
    final String label;
    final DialogParent monitor;

    final ConflictResolver owner;

    ConflictResolveTask(final ConflictResolver owner, final DataSource input, final OperationRunner checker, final ScanSettings scanSettings, final EntryState entryState, final String label, final DialogParent dialogParent) {
        super(input, checker, scanSettings);
        this.owner = owner;
        this.entryState = entryState;
        this.label = label;
        this.monitor = dialogParent;
    }

    @Override
    protected void load(@NotNull final RepositoryClientEnvironment env, @NotNull final ProgressDisplay commitOptions, @NotNull final ProgressMonitor monitor) throws OperationFailedException {
        super.load(env, commitOptions, monitor);
        this.resultCollector.checkAmendAllowed(env, this.owner.view.getRepositoryState(), monitor);
    }

    @Override
    protected void apply(@NotNull final ChangeSet id) {
        final ChangeSet output1 = id;
        // Simple entries are resolved at once, with a copy of the change set as the second set and
        // the flag true. Other entries get a follow-up task on the view's queue, which receives
        // this task so it can reach the owner and the label.
        if (this.entryState.getInfo().isSimple()) {
            final ChangeSet output2 = ChangeSet.copyOf(id);
            this.owner.resolve(this.entryState.getFileNode(), id, output2, true, this.label, this.resultCollector, this.monitor);
        } else {
            final FileNode node = this.entryState.getFileNode();
            this.owner.view.getTaskQueue().schedule(new ResolveFileTask(this, node, this.owner.view.getScanSettings(), node, output1));
        }
    }
}

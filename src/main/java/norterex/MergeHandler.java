/*
 * Offers the merge action for the log window. When the selection has a repository root and a log
 * commit entry, it merges that commit through MergeActions.mergeWithConfirm, passing the entry's
 * revision and branch status. Any other selection is left to a MergeSelectionHandler built from
 * the same MergeActions and RepoView. The check and the action take the same branch, so the helper
 * only ever acts on selections it was asked about.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class MergeHandler extends SelectionActionHandler {
    private final MergeSelectionHandler mergeHelper;
    private final RepoView gitContext;
    private final MergeActions mergeExecutor;

    public MergeHandler(MergeActions mergeExecutor, LogWindowSelectionModel commit2, RepoView repoView) {
        super(commit2);
        setText(MergeTexts.getMergeLabel());
        this.gitContext = repoView;
        this.mergeExecutor = mergeExecutor;
        this.mergeHelper = new MergeSelectionHandler(this.mergeExecutor, this.gitContext);
        init();
    }

    protected boolean canHandleItem(@NotNull LogWindowSelectionModel commit2) {
        LogGraphCommit findMergeTarget = findMergeTarget(commit2);
        // The direct path needs both a root and a commit entry. Without either, the answer comes
        // from the helper alone.
        if (commit2.hasRootNode(true) && findMergeTarget != null) {
            return true;
        }
        return this.mergeHelper.canHandleItem(commit2);
    }

    protected void handleItem(@NotNull LogWindowSelectionModel commit2) {
        FileNode repoRoot = commit2.getRootNode(true);
        LogGraphCommit findMergeTarget = findMergeTarget(commit2);
        if (repoRoot != null && findMergeTarget != null) {
            // Check.require makes a missing commit id on the entry fail here instead of reaching
            // the merge.
            CommitId commitId = Check.require(findMergeTarget.getCommitId());
            GitRevision revision = MergeRevisions.of(findMergeTarget);
            this.mergeExecutor.mergeWithConfirm(repoRoot, commitId, revision, findMergeTarget.getBranchStatus(), commit2.getTarget(), TaskMatcher.forKey("git.merge.log", this.gitContext.getBranches()));
        } else {
            this.mergeHelper.handleItem(commit2);
        }
    }

    @Nullable
    private LogGraphCommit findMergeTarget(@NotNull LogWindowSelectionModel commit2) {
        // Flags are passed as they stand to LogWindowSelectionModel.findEntry, whose entries are the log's commits.
        return (LogGraphCommit) commit2.findEntry(false, true);
    }

    /**
     * The casts are unchecked, so the base class must hand over LogWindowSelectionModel instances.
     */
    @Override // norterex.SelectionActionHandler
    protected boolean canHandle(@NotNull GenericNode dz) {
        return canHandleItem((LogWindowSelectionModel) dz);
    }

    @Override // norterex.SelectionActionHandler
    protected void handleAny(@NotNull Object obj) {
        handleItem((LogWindowSelectionModel) obj);
    }
}

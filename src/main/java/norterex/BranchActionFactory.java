/*
 * Builds the menu actions for the branch log. Each action keeps a reference to this factory so
 * that its run method can reach the checkout, merge, view and push objects stored here. The
 * constructor also creates one PushSession from the push options' mode and flags, with a
 * RemotePusher built from the hosting providers and config. Every action made by newPullAction
 * submits to that single session. findClickedItem turns a click position in a commit row's layout
 * into a DeleteTarget for a local ref.
 */
package norterex;

import java.util.Iterator;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final
class BranchActionFactory
{
    final CheckoutCommands repository;
    final BranchViewBase branchRefs;
    final MergeActions mergeRunner;
    final RepoView settings;
    final PushOptions pullOptions;
    final PushSession actionQueue;

    public BranchActionFactory(@NotNull CheckoutCommands repository,
            @NotNull BranchViewBase branchRefs,
            @NotNull MergeActions mergeRunner, @NotNull RepoView repository2, @NotNull PushOptions pullOptions,
            @NotNull HostingProviders providers, ConfigManager configManager)
    {
        this.repository = repository;
        this.branchRefs = branchRefs;
        this.mergeRunner = mergeRunner;
        this.settings = repository2;
        this.pullOptions = pullOptions;
        // The session is created once per factory, so all pull actions built by this factory share
        // its queue.
        actionQueue = new PushSession(pullOptions.getMode(),
                repository2, new RemotePusher(repository2, providers, configManager),
                pullOptions.getFlags());
    }

    /**
     * Looks at the layout cells at the click's x coordinate in order and stops at the first cell
     * whose content is a CommitRowRef. It returns a target only if that ref is local and returns
     * null otherwise, even when a later cell holds a local ref. For example, the cells [label,
     * remote ref, local ref] give null because the remote ref is met first.
     */
    @Nullable
    public DeleteTarget findClickedItem(Point point, LogGraphCommit commit, final boolean hasCheckOutRef)
    {
        Object content;
        Iterator<GraphCell> iterator = commit.getLayout().getItemsAt(point.x).iterator();
        while(true)
        {
            if (iterator.hasNext()) {
                content = iterator.next().getContent();
                if (!(content instanceof CommitRowRef)) {
                    continue;
                }

                CommitRowRef ref = (CommitRowRef) content;
                if (ref.isLocal()) {
                    // A null ahead count means not ahead. The flag is true only for a count above
                    // zero: 0 or null give false, and 3 gives true.
                    Integer aheadCount = ref.getAheadCount();
                    return new DeleteTarget(ref.getRefName(), ref.getUpstream(),
                            ref.getTrackingRef(), aheadCount != null && aheadCount.intValue() > 0, hasCheckOutRef);
                }
            }
            return null;
        }
    }

    // -- ActionBase

    public ActionBase newCheckoutAction(final GitRef refName, @NotNull final BranchStatus branchStatus,
            final RepoRoot root)
    {
        return new CheckoutAction(this, "Check Out", refName, branchStatus, root);
    }

    public ActionBase newMergeAction(final CommitId commitId, final GitRef refName,
            @NotNull final BranchStatus branchStatus, final RepoRoot root)
    {
        return new MergeRevisionAction(this, Messages.translate("Merge"), commitId, refName, branchStatus, root);
    }

    public ActionBase newPullAction(@NotNull final GitRef refName, final RepoRoot root)
    {
        // The action carries the push label but is a SingleCommitAction, which submits this one
        // ref to the factory's shared push session.
        return new SingleCommitAction(this, PushTexts.getPushName(), root, refName);
    }

    public ActionBase newPushAction(@NotNull final GitRef refName, final RepoRoot root)
    {
        return new PushBranchAction(this, Messages.translate("Push To"), root, refName);
    }

    public ActionBase newRenameAction(final GitRef refName, final RepoRoot root)
    {
        ActionBase action = new RenameBranchMenuAction(this, Messages.translate("Rename"), refName, root);
        // The rename action is enabled only when the ref is a branch.
        action.setEnabled(refName.isBranch());
        return action;
    }

    public @NotNull ActionBase newDeleteAction(@NotNull final DeleteTarget target, final RepoRoot root)
    {
        return new DeleteBranchAction(this, Messages.translate("Delete"), target, root);
    }

    public @NotNull ActionBase newApplyAction(@Nullable final GitRef refName,
            @NotNull final LogGraphCommit commit, final RepoRoot root)
    {
        // A null refName is passed on as it is, and ApplyCommitAction then checks out the commit's
        // id instead.
        return new ApplyCommitAction(this, MergeSplitTexts.getSplitLabel(), refName, commit, root);
    }

    public @NotNull ActionBase newRevertAction(@Nullable final GitRef refName,
            @NotNull final LogGraphCommit commit, final RepoRoot root)
    {
        return new RevertCommitAction(this, MergeSplitTexts.getResetLabel(), commit, root);
    }
}

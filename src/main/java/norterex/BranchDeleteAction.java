/*
 * Turns the branch view's selection into a confirmed delete: isEnabled and perform rebuild the
 * branch and tag lists from the context on every call and pass them to BranchDeleter, which asks
 * before running git. Nothing is cached, so the lists always follow the selection at the moment of
 * the call.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Delete: deletes the selected branches (local ones, except the current one, and remote ones on
 * their remote) or tags through the branch deleter, after asking.
 */
public final class BranchDeleteAction extends AbstractRepoAction {
    private final BranchViewBase branchView;

    public BranchDeleteAction(@NotNull BranchViewBase branchView, @NotNull RepoView view) {
        super(view);
        this.branchView = branchView;
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        return !selectedBranches(context).isEmpty() || !selectedTags(context).isEmpty();
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        if (node == null) {
            return;
        }
        final List<DeleteTarget> branches = selectedBranches(context);
        // When branches and tags are selected together only the branches go to the deleter; the
        // tags stay until a call with no branch selected.
        if (!branches.isEmpty()) {
            BranchDeleter.delete(branches, node, view);
        } else {
            BranchDeleter.delete(selectedTags(context), node, branchView, view);
        }
    }

    /**
     * The selected local and remote branches, without the current branch.
     */
    @NotNull
    private static List<DeleteTarget> selectedBranches(@NotNull ActionContext context) {
        final List<DeleteTarget> targets = new ArrayList<>();
        final FileNode node = context.getFileNode();
        final BranchSelection selection = context.getSelection(true);
        // An empty result here lets isEnabled still enable the action for selected tags alone.
        if (node == null || selection == null) {
            return targets;
        }
        final GitRef current = node.getCurrentBranch();
        for (Object item : selection.getSelectedItems()) {
            if (!(item instanceof GitBranchNode)) {
                continue;
            }
            final GitBranchNode branch = (GitBranchNode) item;
            final GitRef ref = branch.getRef();
            // Refs that are neither local nor remote branches are skipped, as is the branch the
            // node has checked out.
            if (ref.isBranchOrRemote() && !ref.equals(current)) {
                // A null ahead count counts as no unpushed commits; an ahead count of 3 sets the
                // flag that makes the deleter's question warn about unpushed commits.
                final Integer ahead = branch.getAheadCount();
                targets.add(new DeleteTarget(ref, branch.getConfiguredRef(), branch.getTrackedRef(), ahead != null && ahead > 0, false));
            }
        }
        return targets;
    }

    @NotNull
    private static List<GitRef> selectedTags(@NotNull ActionContext context) {
        final List<GitRef> tags = new ArrayList<>();
        final BranchSelection selection = context.getSelection(true);
        if (selection != null) {
            for (GitRef ref : selection.getSelectedRefs()) {
                if (ref.isTag()) {
                    tags.add(ref);
                }
            }
        }
        return tags;
    }
}

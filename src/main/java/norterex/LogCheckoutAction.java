package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Check Out of a log window: checks out the branch, tag or other ref selected in the branches view
 * (a remote branch through the checkout dialog, which offers its local tracking branch; a tag or an
 * other ref, such as an svn branch or tag, as its commit), otherwise the commit
 * selected in the graph, letting the user pick which of its branches (or the detached commit) to
 * check out. Once the checkout has finished, the checked-out commit is revealed in the graph.
 */
final class LogCheckoutAction extends AbstractCommitAction {
    @NotNull
    private final CheckoutCommands commands;
    @NotNull
    private final CommitReveal reveal;

    LogCheckoutAction(@NotNull CheckoutCommands commands, @NotNull CommitReveal reveal, @NotNull LogWindowSelectionModel commit) {
        super(commit);
        this.commands = commands;
        this.reveal = reveal;
        setText(BranchLabels.getCheckOutLabel());
    }

    @Override
    protected boolean isAcceptable(@NotNull GenericNode selection) {
        return accepts((LogWindowSelectionModel) selection);
    }

    @Override
    protected boolean isMatching(@NotNull Object selection) {
        return accepts((LogWindowSelectionModel) selection);
    }

    @Override
    protected void processEntry(@NotNull Object selection) {
        final LogWindowSelectionModel commit = (LogWindowSelectionModel) selection;
        final GitBranchNode ref = selectedRef(commit);
        final FileNode root = commit.getRepositoryNode(false);
        if (ref != null && root != null) {
            checkOut(commands, ref, root, this::revealCheckedOut);
            return;
        }
        final Change change = commit.getPathFilter().getChange();
        if (change == null) {
            return;
        }
        commands.checkoutSubtree(change.getRow(), change.getRepository(), this::revealCheckedOut);
    }

    /** Checks out the branch, remote branch, tag or other ref of a branches view's row. */
    static void checkOut(@NotNull CheckoutCommands commands, @NotNull GitBranchNode ref, @NotNull FileNode root, @Nullable PostCheckoutHook hook) {
        // a tag, or a ref of no branch and no configured remote (e.g. an svn branch or tag),
        // checks out its commit
        final GitRemoteName remote = ref.getRef().getRemote();
        if (ref.getRef().isTag() || !ref.getRef().isBranch() && (remote == null || root.getRepositoryConfig().findRemote(remote) == null)) {
            commands.checkoutTag(ref.getRefName(), ref.getOptions(), root, hook);
        } else {
            commands.checkoutBranch(ref.getRef(), false, ref.getOptions(), root, hook);
        }
    }

    @Nullable
    private Result revealCheckedOut(@NotNull GitRevision revision, @NotNull RepositoryClientEnvironment environment) {
        final CommitId checkedOut = environment.getRepositoryHandle().resolveRevision(revision);
        if (checkedOut == null) {
            return null;
        }
        return parent -> reveal.onRevelation(new Revelation(checkedOut, null, RevelationMode.SET));
    }

    /** A branch row selected in the branches view decides: the current branch's has nothing to check out. */
    private boolean accepts(@NotNull LogWindowSelectionModel commit) {
        return commit.getSelection(true).getSelectedItem() instanceof GitBranchNode ? selectedRef(commit) != null
               : commit.getPathFilter().getChange() != null;
    }

    /**
     * The one branch, remote branch, tag or other ref selected in the branches view, unless it is
     * the current branch.
     */
    @Nullable
    private static GitBranchNode selectedRef(@NotNull LogWindowSelectionModel commit) {
        return selectedRef(commit.getSelection(true).getSelectedItem(), commit.getRepositoryNode(false));
    }

    /** The item if it is a branches view's row of a ref other than the repository's current branch. */
    @Nullable
    static GitBranchNode selectedRef(@Nullable Object item, @Nullable FileNode root) {
        if (!(item instanceof GitBranchNode) || root == null) {
            return null;
        }
        final GitRef ref = ((GitBranchNode) item).getRef();
        return !ref.equals(root.getCurrentBranch()) ? (GitBranchNode) item : null;
    }
}

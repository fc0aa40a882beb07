package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Tree node of one commit of a pull request.
 */
public final class PullRequestCommitNode extends TreeNode implements Renderable {
    private final PullRequestCommit commit;
    private final ReviewPullRequest pullRequest;
    private final RenderOptions options;

    /**
     * Writes the commit's abbreviated id, linked to the commit, and its subject.
     */
    public static void write(@NotNull PullRequestCommit commit, @NotNull Renderer sink, @NotNull FileNode root) {
        final CommitId id = commit.getId();
        sink.writeLink(CommitIdFormat.shorten(id), "norterex://commit?" + id.getName());
        sink.write(" " + commit.getInfo().getSubject());
    }

    public PullRequestCommitNode(@NotNull PullRequestCommit commit, @NotNull ReviewPullRequest pullRequest, @NotNull RenderOptions options) {
        super(commit.getInfo());
        this.commit = commit;
        this.pullRequest = pullRequest;
        this.options = options;
    }

    @Override
    public String getNodeKey() {
        // NUL characters separate the prefix, the pull request's identifier and the full commit
        // name, so the key tells both the pull request and the commit apart.
        return "review-pr\0" + pullRequest.getIdentifier() + "\0" + commit.getId().getName();
    }

    @Override
    public boolean hasChildren() {
        // A commit has no children in this tree, so the node is always a leaf.
        return false;
    }

    @Override
    protected void render(@NotNull RenderContext context, @NotNull Renderer renderer, @NotNull LastChangedProvider lastChanged) {
        renderer.write(CommitIdFormat.shorten(commit.getId()) + " ", ThemeColors.info);
        renderer.write(commit.getInfo().getSubject());
    }

    @Override
    public String toString() {
        return getNodeKey();
    }
}

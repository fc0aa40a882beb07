package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The label of a commit that is the head of a pull request's branch of a hosting provider.
 */
public final class PullRequestLabel implements CommitLabel {

    @NotNull
    private final AbstractPullRequestHosting hosting;
    @NotNull
    private final GitRef branch;

    public PullRequestLabel(@NotNull AbstractPullRequestHosting hosting, @NotNull GitRef branch) {
        this.hosting = hosting;
        this.branch = branch;
    }

    /**
     * The provider the pull request belongs to.
     */
    @NotNull
    public AbstractPullRequestHosting getHosting() {
        return hosting;
    }

    @NotNull
    public GitRef getBranch() {
        return branch;
    }
}

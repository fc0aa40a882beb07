package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A pull request read from the hosting provider, kept in a repository's pull-request cache under
 * its branch.
 */
public final class PullRequestEntry {

    @NotNull
    private final String branchName;
    @NotNull
    private final PullRequest pullRequest;

    public PullRequestEntry(@NotNull String branchName, @NotNull PullRequest pullRequest) {
        this.branchName = branchName;
        this.pullRequest = pullRequest;
    }

    @NotNull
    public String getBranchName() {
        return branchName;
    }

    @NotNull
    public PullRequest getPullRequest() {
        return pullRequest;
    }
}

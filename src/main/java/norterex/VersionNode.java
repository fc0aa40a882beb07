/*
 * Pairs a pull request with one of its commits as a row item of type PULL_REQUEST that is always
 * enabled and is read back through its two getters.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One version of a pull request: a commit of its source or target that exists locally.
 */
public final class VersionNode implements PullRequestItem {
    private final ReviewPullRequest pullRequest;
    private final GitCommitInfo version;

    public VersionNode(@NotNull ReviewPullRequest pullRequest, @NotNull GitCommitInfo version) {
        this.pullRequest = pullRequest;
        this.version = version;
    }

    @Override
    public ItemType getType() {
        return ItemType.PULL_REQUEST;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @NotNull
    public ReviewPullRequest getPullRequest() {
        return pullRequest;
    }

    @NotNull
    public GitCommitInfo getVersion() {
        return version;
    }

    @Override
    public String toString() {
        // Joins the pull request's identifier and the commit id with "@", giving
        // "<identifier>@<commit id>".
        return pullRequest.getIdentifier() + "@" + version.getCommitId();
    }
}

package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A pull request kept in the repository's review comments: the comment that opened it, the
 * source and target branches, its commits and the commits the branches pointed to over time.
 */
public final class ReviewPullRequest {
    @NotNull
    private final PullRequestIdentifier identifier;
    private final long number;
    @NotNull
    private final GitRef sourceRef;
    @NotNull
    private final GitRef targetRef;
    private final long createdAt;
    @NotNull
    private final List<PullRequestCommit> commits;
    @NotNull
    private final List<CommitId> sourceCommits;
    @NotNull
    private final List<CommitId> targetCommits;
    private final boolean closed;
    private final boolean approved;
    private final boolean draft;

    /**
     * @param commits the pull request's commits, the latest last; at least one
     */
    public ReviewPullRequest(@NotNull PullRequestIdentifier identifier, long number, @NotNull GitRef sourceRef,
                             @NotNull GitRef targetRef, long createdAt, @NotNull List<PullRequestCommit> commits,
                             @NotNull List<CommitId> sourceCommits, @NotNull List<CommitId> targetCommits,
                             boolean closed, boolean approved, boolean draft) {
        this.identifier = identifier;
        this.number = number;
        this.sourceRef = sourceRef;
        this.targetRef = targetRef;
        this.createdAt = createdAt;
        this.commits = Collections.unmodifiableList(new ArrayList<>(commits));
        this.sourceCommits = Collections.unmodifiableList(new ArrayList<>(sourceCommits));
        this.targetCommits = Collections.unmodifiableList(new ArrayList<>(targetCommits));
        this.closed = closed;
        this.approved = approved;
        this.draft = draft;
    }

    @NotNull
    public PullRequestIdentifier getIdentifier() {
        return identifier;
    }

    public long getNumber() {
        return number;
    }

    /** The branch the changes come from. */
    @NotNull
    public GitRef getSourceRef() {
        return sourceRef;
    }

    /** The branch the changes go into. */
    @NotNull
    public GitRef getTargetRef() {
        return targetRef;
    }

    /** When the pull request was opened, in milliseconds since the epoch. */
    public long getCreatedAt() {
        return createdAt;
    }

    @NotNull
    public List<PullRequestCommit> getCommits() {
        return commits;
    }

    @NotNull
    public PullRequestCommit getLatestCommit() {
        return commits.get(commits.size() - 1);
    }

    /** The commits the source branch pointed to, one per version of the pull request. */
    @NotNull
    public List<CommitId> getSourceCommits() {
        return sourceCommits;
    }

    /** The commits the target branch pointed to, one per version of the pull request. */
    @NotNull
    public List<CommitId> getTargetCommits() {
        return targetCommits;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isApproved() {
        return approved;
    }

    public boolean isDraft() {
        return draft;
    }

    @NotNull
    public String getStatusText() {
        if (closed) {
            return "closed";
        }
        if (approved) {
            return "approved";
        }
        return draft ? "draft" : "open";
    }

    @Override
    public String toString() {
        return "#" + number + " " + identifier.getText();
    }
}

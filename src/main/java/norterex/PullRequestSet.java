package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The pull requests of a repository, as built from its stored review comments.
 */
public final class PullRequestSet {
    private final List<ReviewPullRequest> pullRequests;

    /**
     * Builds the pull requests from the stored comments that open or answer them.
     *
     * @param comments   the ReviewableComment instances that belong to pull requests
     * @param commitRefs the ObjectRefPair instances of the repository's refs
     */
    @NotNull
    public static PullRequestSet create(@NotNull Set comments, @Nullable PersonInfo user, @NotNull Set commitRefs,
                                        @NotNull LocalGitRepository repository) throws OperationFailedException {
        return load(DiffUtils.loadPullRequests(comments, null, null, commitRefs, null, repository), user,
                    new ArrayList(commitRefs), repository);
    }

    /**
     * @param pullRequests the ReviewPullRequest instances
     * @param refs         the repository's refs
     */
    @NotNull
    public static PullRequestSet load(@NotNull Collection pullRequests, @Nullable PersonInfo user, @NotNull Collection refs,
                                      @NotNull LocalGitRepository repository) {
        return new PullRequestSet(new ArrayList<ReviewPullRequest>(pullRequests));
    }

    private PullRequestSet(@NotNull List<ReviewPullRequest> pullRequests) {
        this.pullRequests = pullRequests;
    }

    /**
     * All pull requests, or only the open ones.
     */
    @NotNull
    public Collection<ReviewPullRequest> getPullRequests(boolean includeClosed) {
        if (includeClosed) {
            return Collections.unmodifiableList(pullRequests);
        }
        final List<ReviewPullRequest> open = new ArrayList<>();
        for (ReviewPullRequest pullRequest : pullRequests) {
            if (!pullRequest.isClosed()) {
                open.add(pullRequest);
            }
        }
        return open;
    }

    /**
     * The pull request opened by the given comment, or null.
     */
    @Nullable
    public ReviewPullRequest findByRef(@NotNull CommentRef ref, boolean includeClosed) {
        for (ReviewPullRequest pullRequest : getPullRequests(includeClosed)) {
            if (pullRequest.getIdentifier().getRef().equals(ref)) {
                return pullRequest;
            }
        }
        return null;
    }
}

/*
 * Represents a review comment on a whole commit rather than on a file line; it adds no state of
 * its own and passes every argument unchanged to BitbucketComment.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A comment on a commit as a whole.
 */
public final class BitbucketCommitComment extends BitbucketComment {
    public BitbucketCommitComment(@NotNull RepoTag id, @NotNull CommitId commit, @NotNull Date date, @NotNull String authorName,
                                  @NotNull String body, @NotNull RepositoryId repository, @Nullable BitbucketComment parent,
                                  long commentId, long pullRequestId) {
        super(id, commit, date, authorName, body, repository, parent, commentId, pullRequestId);
    }
}

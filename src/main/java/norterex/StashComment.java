package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * A comment of a Bitbucket Server pull request; tasks are anchored to it by its id.
 */
public class StashComment extends CommentData {

    public StashComment(@NotNull StashRepository repository, long id, @NotNull CommitId commit, @NotNull Date date,
                        @NotNull String authorName, @NotNull String body) {
        super(new RepoTag(repository, id), commit, date, authorName, body);
    }
}

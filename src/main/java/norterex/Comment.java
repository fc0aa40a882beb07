/*
 * Base for comments tied to one repository; the repository and numeric id are combined into a
 * RepoTag passed to CommentData.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public abstract class Comment extends CommentData {
  protected Comment(@NotNull RepoId repo, long id, @NotNull CommitId commit,
                    @NotNull Date timestamp, @NotNull String user, @NotNull String body) {
    super(new RepoTag(repo, id), commit, timestamp, user, body);
  }
}

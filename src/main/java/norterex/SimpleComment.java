/*
 * Comment with kind code 0 whose isCompatibleWith accepts every other CommentData; construction
 * just forwards to Comment.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class SimpleComment extends Comment {
  public SimpleComment(@NotNull RepoId repo, long id, @NotNull CommitId commit, @NotNull Date timestamp, @NotNull String user, @NotNull String body) {
    super(repo, id, commit, timestamp, user, body);
  }

  @Override
  protected int kind() {
    return 0;
  }

  @Override
  protected boolean isCompatibleWith(CommentData other) {
    return true;
  }
}

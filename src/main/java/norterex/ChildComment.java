/*
 * Comment in a review thread that also acts as a diff line. A reply is requested when the current
 * user is mentioned. Line, path and outdated state come from the thread of its data, and an
 * outdated thread makes the line inactive.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents a child comment in a review thread.
 */
public class ChildComment extends BaseComment implements Replyable, DiffLine {

  private final CommentData ref;


  /**
   * Sets up the instance.
   *
   * @param getSource  the source object
   * @param userName the user name
   * @param linkFactory the link factory
   */
  public ChildComment(@NotNull CommentData getSource, @NotNull String userName, @NotNull RenderOptions linkFactory) {
    super(getSource, userName, linkFactory);
    if (getSource == null) {
      reportNull(0);
    }
    if (userName == null) {
      reportNull(1);
    }
    if (linkFactory == null) {
      reportNull(2);
    }
    ref = getSource;
  }

  @Override
  public boolean isReplyRequested() {
    return isUserMentioned();
  }

  @Override
  public int getLineNumber() {
    // Requires the data passed in to be a ReviewThreadInfo; otherwise this cast, like those in
    // getFilePath and isOutdated, throws ClassCastException.
    ReviewThreadInfo thread = (ReviewThreadInfo) ref;
    return thread.getThread().getLine();
  }

  @Override
  @Nullable
  public RepoPath getFilePath() {
    ReviewThreadInfo thread = (ReviewThreadInfo) ref;
    return thread.getThread().getPath();
  }

  public boolean isOutdated() {
    ReviewThreadInfo thread = (ReviewThreadInfo) ref;
    return thread.getThread().isOutdated();
  }

  @Override
  public int getLine() {
    return getLineNumber();
  }

  @Override
  public boolean isClickable() {
    return true;
  }

  @Override
  public boolean isActive() {
    return !isOutdated();
  }

  /**
   * Only argument checks occur here, so every code throws IllegalArgumentException. Codes 1 and 2
   * name those indexes, and any other code names index 0.
   */
  private static void reportNull(int n) {
    Object[] formatArgs = new Object[1];
    switch (n) {
      default:
        formatArgs[0] = "0";
        break;
      case 1:
        formatArgs[0] = "1";
        break;
      case 2:
        formatArgs[0] = "2";
        break;
    }
    String str2 = String.format("Argument %s for @NotNull parameter must not be null", formatArgs);
    throw new IllegalArgumentException(str2);
  }
}

/*
 * Immutable list item for one pull request, holding its ref, commit and hosting context. It always
 * reports type PULL_REQUEST and is always enabled, and the getters return the stored values after
 * a non-null check.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Represents information about a single pull request.
 */
public class PullRequestInfo implements PullRequestItem {

  private final GitRef pullRequest;
  private final CommitId commit;
  private final AbstractPullRequestHosting context;

  /**
   * A null argument throws IllegalArgumentException through reportNull, with codes 0 to 2 matching
   * the parameter positions.
   */
  public PullRequestInfo(@NotNull GitRef pullRequest, @NotNull CommitId commit, @NotNull AbstractPullRequestHosting context) {
    if (pullRequest == null) {
      reportNull(0);
    }
    if (commit == null) {
      reportNull(1);
    }
    if (context == null) {
      reportNull(2);
    }
    this.pullRequest = pullRequest;
    this.commit = commit;
    this.context = context;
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
  public GitRef getPullRequest() {
    GitRef tmp = pullRequest;
    if (tmp == null) {
      reportNull(3);
    }
    return tmp;
  }

  @NotNull
  public CommitId getCommit() {
    CommitId tmp = commit;
    if (tmp == null) {
      reportNull(4);
    }
    return tmp;
  }

  @NotNull
  public AbstractPullRequestHosting getContext() {
    AbstractPullRequestHosting tmp = context;
    if (tmp == null) {
      reportNull(5);
    }
    return tmp;
  }

  private static void reportNull(int n) {
    String str;
    switch (n) {
      case 3:
      case 4:
      case 5:
        str = "@NotNull method must not return null";
        break;
      default:
        str = "Argument %s for @NotNull parameter must not be null";
        break;
    }
    Object[] formatArgs = new Object[n != 3 && n != 4 && n != 5 ? 1 : 0];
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
      case 3:
      case 4:
      case 5:
        break;
    }
    String str2 = String.format(str, formatArgs);
    RuntimeException runtimeException;
    switch (n) {
      default:
        runtimeException = new IllegalArgumentException(str2);
        break;
      case 3:
      case 4:
      case 5:
        runtimeException = new IllegalStateException(str2);
    }
    throw runtimeException;
  }
}

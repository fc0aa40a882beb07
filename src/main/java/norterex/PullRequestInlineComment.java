/*
 * A hosted comment that also belongs to a review thread. All comment data is handled by
 * HostedComment, and the thread is the one extra field. The thread is folded into both the hash
 * and the equality check, so equal comments in different threads are unequal.
 */
package norterex;

import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PullRequestInlineComment extends HostedComment implements ReviewThreadInfo {
  private final ReviewThread _thread;

  public PullRequestInlineComment(@NotNull RepositoryId id,
                                  long apiId,
                                  @NotNull CommitId committedIn,
                                  @NotNull Date createdAt,
                                  @NotNull String externalKey,
                                  @NotNull ReviewThread thread,
                                  @NotNull String body,
                                  @NotNull PullRequestComment providerAnchor,
                                  @Nullable CommentParent parent) {

    super(id, apiId, committedIn, createdAt, externalKey, body, providerAnchor, parent);
    _thread = thread;
  }

  @Override
  @NotNull
  public ReviewThread getThread() {
    return _thread;
  }

  @Override
  protected int computeHash() {
    // The base hash is XORed with the thread's hash, keeping the hash consistent with isSameAs
    // below.
    return super.computeHash() ^ _thread.hashCode();
  }

  @Override
  protected boolean isSameAs(CommentData o) {
    // Because && short-circuits, o is cast to PullRequestInlineComment only after the base
    // comparison has succeeded.
    return super.isSameAs(o) &&
           Objects.equals(_thread, ((PullRequestInlineComment)o)._thread);
  }
}

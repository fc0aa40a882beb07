/*
 * Answers three questions about a ref for lane coloring: whether it is HEAD or the stored head
 * ref, whether it equals the stored tracked ref, and which ref the map gives as its parent.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitRefLookup {
  private final GitRef headRef;
  private final GitRef trackedRef;
  private final Map<GitRef, GitRef> parentMap;

  protected CommitRefLookup(@Nullable GitRef head, @Nullable GitRef remoteHead, @NotNull Map<GitRef, GitRef> refMap) {
    headRef = head;
    trackedRef = remoteHead;
    parentMap = refMap;
  }

  protected boolean isRemoteOrHead(GitRef ref) {
    return ref.isHead() || ref.equals(headRef);
  }

  protected boolean isTracked(GitRef ref) {
    return ref.equals(trackedRef);
  }

  protected GitRef getParent(GitRef ref) {
    return parentMap.get(ref);
  }
}

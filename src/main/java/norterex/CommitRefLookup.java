package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Classifies refs relative to HEAD and the ref HEAD resolves to; either may be null, in which case
 * the equals check simply fails.
 */
public class CommitRefLookup {
  private final RefName3 headRef;
  private final RefName3 trackedRef;
  private final Map<RefName3, RefName3> parentMap;

  protected CommitRefLookup(@Nullable RefName3 head, @Nullable RefName3 remoteHead, @NotNull Map<RefName3, RefName3> refMap) {
    headRef = head;
    trackedRef = remoteHead;
    parentMap = refMap;
  }

  protected boolean isRemoteOrHead(RefName3 ref) {
    return ref.isHead() || ref.equals(headRef);
  }

  protected boolean isTracked(RefName3 ref) {
    return ref.equals(trackedRef);
  }

  /**
   * Returns null when the ref does not resolve to another ref.
   */
  protected RefName3 getParent(RefName3 ref) {
    return parentMap.get(ref);
  }
}

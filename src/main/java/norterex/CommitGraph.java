/*
 * Tracks commits, keyed by ActionItem, with their CommitId, parent links and labels. One plain map
 * holds the item-to-id link, and three CommentGraph structures, each filled by put and read back
 * through get as a Set, hold ancestors, children and labels. addCommit fills these structures and
 * updateCommit requires that the commit was added earlier. The getters hand out read-only views,
 * or the label set itself, and report a missing set through throwNullError.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitGraph {
  private final Map refToCommit = new HashMap();
  private final CommentGraph ancestors = CommentGraph.create();
  private final CommentGraph children = CommentGraph.create();
  private final CommentGraph labels = CommentGraph.create();

  /**
   * The commit's own id goes into ancestors and into the map. A parent also gets the commit as a
   * child and gets the id under its own ancestors. A label is recorded for both commit and parent.
   */
  public void addCommit(@NotNull ActionItem commit, @NotNull CommitId id, @Nullable ActionItem parent, @Nullable RefRevision label) {
    if (commit == null) {
      throwNullError(0);
    }
    if (id == null) {
      throwNullError(1);
    }
    ancestors.put(commit, id);
    refToCommit.put(commit, id);
    if (parent != null) {
      children.put(parent, commit);
      ancestors.put(parent, id);
    }
    if (label != null) {
      labels.put(commit, label);
      if (parent != null) {
        labels.put(parent, label);
      }
    }
  }

  public void updateCommit(@NotNull ActionItem commit, @NotNull CommitId newId, @NotNull RefRevision newLabel) {
    if (commit == null) {
      throwNullError(2);
    }
    if (newId == null) {
      throwNullError(3);
    }
    if (newLabel == null) {
      throwNullError(4);
    }
    // updateCommit may only be called for a commit that addCommit stored, since only its entry in
    // ancestors is checked.
    Assertions.assertTrue(ancestors.containsKey(commit));
    ancestors.put(commit, newId);
    labels.put(commit, newLabel);
  }

  /**
   * Only the ancestors entry is removed, which also takes the commit out of getCommits; the id
   * map, children and labels are left unchanged.
   */
  public void removeCommit(@NotNull ActionItem commit) {
    if (commit == null) {
      throwNullError(5);
    }
    ancestors.remove(commit);
  }

  public Set getCommits() {
    return Collections.unmodifiableSet(ancestors.keySet());
  }

  @NotNull
  public Set getAncestors(@NotNull ActionItem commit) {
    if (commit == null) {
      throwNullError(6);
    }
    Set ancestorSet = Collections.unmodifiableSet(ancestors.get(commit));
    if (ancestorSet == null) {
      throwNullError(7);
    }
    return ancestorSet;
  }

  @Nullable
  public CommitId getCommit(@NotNull ActionItem commit) {
    if (commit == null) {
      throwNullError(8);
    }
    // Returns null for an item that was never passed to addCommit.
    return (CommitId)refToCommit.get(commit);
  }

  @NotNull
  public Set getChildren(@NotNull ActionItem commit) {
    if (commit == null) {
      throwNullError(9);
    }
    Set childSet = Collections.unmodifiableSet(children.get(commit));
    if (childSet == null) {
      throwNullError(10);
    }
    return childSet;
  }

  @NotNull
  public Set getLabels(@NotNull ActionItem commit) {
    if (commit == null) {
      throwNullError(11);
    }
    Set labelSet = labels.get(commit);
    if (labelSet == null) {
      throwNullError(12);
    }
    return labelSet;
  }

  private static void throwNullError(int code) {
    String msg;
    switch (code) {
      case 7:
      case 10:
      case 12:
        msg = "@NotNull method must not return null";
        break;
      default:
        msg = "Argument %s for @NotNull parameter must not be null";
        break;
    }
    Object[] param;
    switch (code) {
      case 7:
      case 10:
      case 12:
        param = new Object[0];
        break;
      default:
        param = new Object[1];
        break;
    }
    switch (code) {
      case 1:
      case 3:
        param[0] = "1";
        break;
      case 4:
        param[0] = "2";
        break;
      case 7:
      case 10:
      case 12:
        break;
      default:
        param[0] = "0";
        break;
    }
    String formatted = String.format(msg, param);
    RuntimeException ex;
    switch (code) {
      case 7:
      case 10:
      case 12:
        ex = new IllegalStateException(formatted);
        break;
      default:
        ex = new IllegalArgumentException(formatted);
        break;
    }
    throw ex;
  }
}

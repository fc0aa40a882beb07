package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public interface CommitGraphRow extends GraphRow {
  /**
   * True only when the cell's node carries a ref and the cell is linked to more than one cell; the
   * node must be a GraphRowNode or the cast fails.
   */
  static boolean isRefWithSiblings(GraphCell gi) {
    return ((GraphRowNode) gi.getNode()).getRef() != null && gi.getLinkedCells().size() > 1;
  }

  /**
   * Null refs are skipped, and duplicates collapse because the result is a set.
   */
  static Set collectRefs(List<CommitGraphRow> nodes) {
    Set refs = new HashSet();

    for (CommitGraphRow node : nodes) {
      CommitId ref = node.getRef();
      if (ref != null) {
        refs.add(ref);
      }
    }

    return refs;
  }

  @Nullable
  CommitId getRef();
}

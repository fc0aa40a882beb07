package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Node list with a shared empty instance for callers needing no nodes.
 */
class EmptyNodeList extends ReadOnlyNodeList {
   public static final EmptyNodeList EMPTY = new EmptyNodeList(Collections.emptyList());

   public EmptyNodeList(Collection nodes) {
      super(nodes);
   }

   /**
    * Whether any working tree entry is selected.
    */
   public boolean hasFilters() {
      return getCount() > 0;
   }

   /**
    * The working tree entry when exactly one is selected, otherwise null.
    */
   @Nullable
   public ScanFilters getFilters() {
      final List<Object> nodes = getNodes();
      return nodes.size() == 1 && nodes.get(0) instanceof ScanFilters ? (ScanFilters) nodes.get(0) : null;
   }
}

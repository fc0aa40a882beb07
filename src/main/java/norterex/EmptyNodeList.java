package norterex;

import java.util.Collection;
import java.util.Collections;

/**
 * Node list with a shared empty instance for callers needing no nodes.
 */
class EmptyNodeList extends ReadOnlyNodeList {
   public static final EmptyNodeList EMPTY = new EmptyNodeList(Collections.emptyList());

   public EmptyNodeList(Collection nodes) {
      super(nodes);
   }
}

/*
 * Receives a visited revision node with its entries, child nodes and parent, and returns whether
 * the walk should descend into its children.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

public interface NodeCallback {
  boolean visit(RevisionState node, Collection entries, Collection children,
      @Nullable RevisionState parent);
}

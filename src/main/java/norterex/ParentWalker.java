package norterex;

import org.jetbrains.annotations.NotNull;

public interface ParentWalker {
  
  /**
   * Called per node together with the visitor used to walk its parents.
   */
  void visit(@NotNull CacheNode node, @NotNull ParentVisitor visitor);

  /**
   * Walks the parents of the node with the visitor.
   */
  default void forEachParent(@NotNull CacheNode node, @NotNull ParentVisitor visitor) {
    visit(node, visitor);
  }
}

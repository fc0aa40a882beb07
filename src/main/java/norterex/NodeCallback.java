package norterex;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

/**
 * Returning false skips the node's children.
 */
public interface NodeCallback {
  boolean visit(ModelEntry node, Collection entries, Collection children,
      @Nullable ModelEntry parent);
}

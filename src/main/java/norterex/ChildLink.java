package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Link from a tree node to one of its child nodes; the child may not exist yet.
 */
public interface ChildLink {
    @Nullable
    Object getNode();
}

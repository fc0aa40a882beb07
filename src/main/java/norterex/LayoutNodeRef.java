package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Where a file version ended up in the graph layout.
 */
public interface LayoutNodeRef {

    /** The graph node of the version, null if it is not shown. */
    @Nullable
    BlameCommitRow getLayoutNode();
}

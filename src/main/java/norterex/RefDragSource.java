package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the object dragged for a ref of a tree.
 */
public interface RefDragSource {

    /**
     * The dragged object, null if the ref cannot be dragged.
     */
    @Nullable
    Object getDraggedObject(@NotNull BranchTreeRef ref);
}

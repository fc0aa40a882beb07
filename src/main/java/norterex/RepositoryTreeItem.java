package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A selected node of a {@link RepositoryTree}: an item with data, or a group whose children are
 * items. The parent's model reference and a child's key are the path keys of the selection.
 */
public interface RepositoryTreeItem {

    /** The entry the node shows, null for a group or a placeholder node. */
    @Nullable
    Object getData();

    /** Null for a root-level node. */
    @Nullable
    RepositoryTreeItem getParent();

    @Nullable
    Object getModelRef();

    /** Non-null for a group node. */
    @Nullable
    Object getSubtree();

    @NotNull
    List getChildNodes();

    Object getKey();
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An entry attached to a tree node, with the generation it was last changed in.
 */
public interface EntryRef extends ModelTreeEntry {
    @NotNull
    TreeNode5 getTreeNode();

    @NotNull
    DataSource getItem();

    @NotNull
    Revision getGeneration();
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An entry attached to a tree node, with the generation it was last changed in; it is kept in the
 * entry list of its directory.
 */
public interface EntryRef extends ModelTreeEntry {
    @NotNull
    ModelTreeNode getTreeNode();

    @NotNull
    Revision getGeneration();
}

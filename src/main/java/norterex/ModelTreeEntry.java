package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A value of a model's tree: the repository node state of a working tree model, or the revision
 * node of a log model, or an entry kept below such a value (a file change). Each belongs to a tree
 * node; a root's tree node differs from its parent's.
 */
public interface ModelTreeEntry {
    @NotNull
    ModelTreeNode getTreeNode();

    /** The path of the value in its tree, the root path for the value of a repository root. */
    @NotNull
    RepoPath getPath();

    /** The generation of the refresh that last changed the value. */
    @NotNull
    Revision getGeneration();
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A node of a Git repository's refs tree: a ref, the commit it points to and the branch status it
 * is shown with.
 */
public interface GitRefNode {

    /** Whether the ref is the checked-out HEAD. */
    boolean isHead();

    /** Identifies the node's content, e.g. to tell whether a rebuilt node shows the same. */
    @NotNull
    String getUniqueId();

    @NotNull
    GitRef getRef();

    /** The commit the ref points to. */
    @NotNull
    CommitId getRefName();

    @NotNull
    BranchStatus getOptions();
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A commit of a repository that the current branch can be rebased onto.
 */
public interface RebaseTarget {

    @NotNull
    CommitId getCommit();

    @NotNull
    FileNode getFileNode();

    boolean isValid();
}

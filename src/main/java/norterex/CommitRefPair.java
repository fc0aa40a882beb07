/*
 * Pairs a commit id with a Git ref, both declared non-null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface CommitRefPair {

    @NotNull
    CommitId getCommitId();

    @NotNull
    GitRef getCommitRef();

}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A commit of a repository that a commit editor works on.
 */
public interface Target {
    @NotNull
    RootedRepository getRepository();

    @NotNull
    CommitId getCommitId();

    /**
     * The full message of the commit, empty when unknown.
     */
    @NotNull
    String getMessage();
}

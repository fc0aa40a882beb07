package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An item of the log graph that stands for a commit.
 */
public interface GraphCommit {

    @NotNull
    CommitId getCommitId();
}

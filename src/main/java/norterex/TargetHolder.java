package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the commit a log row is compared with.
 */
public interface TargetHolder {

    @NotNull
    CommitId getCommitId();
}

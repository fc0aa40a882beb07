package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The selection of a log view.
 */
public interface LogSelection {

    /** The selected commit, null if none is selected. */
    @Nullable
    CommitId getCommit();
}

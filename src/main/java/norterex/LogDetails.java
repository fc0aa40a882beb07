package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * What a new log shows besides the commits: the changed files of the commits, the working tree
 * state, and the working tree they are read from.
 */
public final class LogDetails {
    /** A log without details. */
    public static final LogDetails NONE = new LogDetails(false, false, null);

    private final boolean changedFiles;
    private final boolean workingTreeState;
    @Nullable
    private final WorkingTree workingTree;

    /** On demand: the changed files of the commits, the working tree state only when asked for. */
    public static LogDetails of(@Nullable WorkingTree workingTree) {
        return new LogDetails(true, false, workingTree);
    }

    public LogDetails(boolean changedFiles, boolean workingTreeState, @Nullable WorkingTree workingTree) {
        this.changedFiles = changedFiles;
        this.workingTreeState = workingTreeState;
        this.workingTree = workingTree;
    }
}

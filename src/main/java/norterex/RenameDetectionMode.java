package norterex;

/**
 * Which files a refresh pairs up as renames.
 */
public enum RenameDetectionMode {
    /** No rename detection. */
    off,
    /** Added and removed files in the index. */
    addedRemoved,
    /** Also untracked and missing files of the working tree. */
    untrackedMissing
}

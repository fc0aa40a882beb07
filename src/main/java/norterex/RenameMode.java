package norterex;

/**
 * Whether renames are looked for among the changes of a scan.
 */
public enum RenameMode {
    off,
    /** Added and removed files in the index. */
    on,
    /** Also untracked and missing files of the working tree. */
    untrackedMissing
}

package norterex;

/**
 * What a directory of the working tree holds besides tracked, unchanged files.
 */
public enum ChangeState {
    /** Nothing special. */
    NONE,
    /** Only files that are not under version control. */
    UNVERSIONED,
    /** Only ignored files. */
    IGNORED
}

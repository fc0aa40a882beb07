package norterex;

/**
 * How much of a tree a scan looks at.
 */
public enum ScanMode {
    /**
     * Every file and directory.
     */
    FULL,
    /**
     * Only the directories, without their files.
     */
    DIRECTORIES
}

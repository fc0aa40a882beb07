package norterex;

/**
 * How one side of a preview is shown: as plain text, or with its changed blocks marked.
 */
public enum BlockMode {
    NONE,
    BLOCKS
}

package norterex;

/**
 * Kinds of changes a working tree can hold.
 */
public enum ChangeKinds {
    /**
     * Modified, added, removed or conflicting files.
     */
    DIRTY
}

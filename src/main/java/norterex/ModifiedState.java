package norterex;

/**
 * Whether a working tree or index has changes.
 */
public enum ModifiedState {
    UNMODIFIED,
    /** Only submodules differ. */
    SUBMODULES_MODIFIED,
    MODIFIED
}

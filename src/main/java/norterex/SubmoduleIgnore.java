package norterex;

/**
 * How submodule changes are weighed in diff-index; getModifiedPaths throws for any value outside
 * these three.
 */
public enum SubmoduleIgnore {
    /**
     * Passed as --ignore-submodules=none
     */
    NONE,
    /**
     * Passed as --ignore-submodules=dirty
     */
    DIRTY,
    /**
     * Passed as --ignore-submodules=all
     */
    ALL
}

package norterex;

/**
 * Which Git config a value is read from or written to.
 */
public enum ConfigScope {
    /** The repository's own config file. */
    LOCAL,
    /** The user's global config file. */
    GLOBAL,
    /** The repository config on top of the global one. */
    EFFECTIVE
}

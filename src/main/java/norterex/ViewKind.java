package norterex;

/**
 * How a pull request is shown.
 */
public enum ViewKind {
    /** With all of its comments. */
    DEFAULT
}

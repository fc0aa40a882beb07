package norterex;

/**
 * Whether a diff location was taken from the primary (left) or the secondary side of a compare.
 */
public enum LocationKind {
    PRIMARY,
    SECONDARY
}

package norterex;

/**
 * The kind of a ref item in a selection.
 */
public enum RefKind {
    BRANCH
}

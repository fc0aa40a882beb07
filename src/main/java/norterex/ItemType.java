package norterex;

/**
 * The kind of an item in a log window's tree or commit list.
 */
public enum ItemType {
    PRIMARY,
    SECONDARY,
    PULL_REQUEST
}

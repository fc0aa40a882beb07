package norterex;

/**
 * The four ways refs can be ordered inside a group.
 */
public enum SortOrder {
    AS_IS, // original order, retain input
    BY_NAME, // sort by name
    BY_NAME_NUMBERS_REVERSED, // sort by name, numbers reversed
    BY_DATE // sort by date descending, then by name
}

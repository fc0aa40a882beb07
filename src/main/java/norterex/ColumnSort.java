package norterex;

/**
 * Sort direction of a table column.
 */
public enum ColumnSort {
    ASCENDING,
    DESCENDING
}

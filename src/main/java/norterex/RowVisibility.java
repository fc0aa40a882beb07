package norterex;

/**
 * Whether a table row shows, and if not, why.
 */
public enum RowVisibility {
    visible,
    invisible_unchanged,
    invisible_modified,
    invisible_ignored
}

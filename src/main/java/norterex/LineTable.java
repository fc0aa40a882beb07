package norterex;

/**
 * The table of the blame lines of a window: one row per line of the file.
 */
public final class LineTable {
}

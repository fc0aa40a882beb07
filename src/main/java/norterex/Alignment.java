package norterex;

/**
 * Where a revealed line or message is placed in the visible area.
 */
public enum Alignment {
    /** In the middle of the visible area. */
    CENTER,
    /** In the upper half, e.g. when moving upwards. */
    TOP_HALF,
    /** In the lower half, e.g. when moving downwards. */
    BOTTOM_HALF
}

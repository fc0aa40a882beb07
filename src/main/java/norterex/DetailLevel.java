package norterex;

/**
 * How much of a line's history a blame view shows.
 */
public enum DetailLevel {
    low,
    medium,
    high
}

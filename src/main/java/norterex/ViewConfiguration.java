package norterex;

/**
 * The columns and colors a blame view shows.
 */
public final class ViewConfiguration {
}

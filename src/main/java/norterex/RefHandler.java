package norterex;

/**
 * Handles the clicks on the commit links of a blame view.
 */
public final class RefHandler {
}

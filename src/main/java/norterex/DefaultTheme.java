package norterex;

/**
 * Marks the default color theme of the graph; actions that depend on the default colors check
 * for it.
 */
public interface DefaultTheme {
}

package norterex;

/**
 * The marker drawn on a node of the log graph.
 */
public enum MarkerStyle {
    NONE,
    DRAFT,
    SECRET
}

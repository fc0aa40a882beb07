package norterex;

/**
 * The refs selected to be shown in the log graph.
 */
public interface RefSelection {
}

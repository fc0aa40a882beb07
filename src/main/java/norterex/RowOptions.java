package norterex;

/**
 * Options of the rows of a built log graph.
 */
public interface RowOptions {
}

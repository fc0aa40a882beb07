package norterex;

/**
 * An element drawn in the log graph, such as the cell of a commit row.
 */
public interface GraphElement {
}

package norterex;

/**
 * Progress state of a log graph, kept by the built graph.
 */
public interface LogProgress {
}

package norterex;

/**
 * The commit graph of a log view.
 */
public interface LogGraph {
}

package norterex;

/**
 * Supplies the file contents and status that a graph viewer shows for its commits.
 */
public interface StatusSource {
}

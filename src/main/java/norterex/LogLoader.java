package norterex;

/**
 * Loads the commits a log view shows.
 */
public interface LogLoader {
}

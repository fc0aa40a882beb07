package norterex;

/**
 * A request for a new log of a log source.
 */
public interface LogRequest {
}

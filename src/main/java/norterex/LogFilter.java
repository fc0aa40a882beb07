package norterex;

/**
 * A filter a log is shown with, e.g. the scopes of a working tree.
 */
public interface LogFilter {
}

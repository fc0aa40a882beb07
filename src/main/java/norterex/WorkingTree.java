package norterex;

/**
 * The working tree state of a repository that a log shows along with its commits, built for the
 * scopes of the log's filter.
 */
public interface WorkingTree {
}

package norterex;

/**
 * Starts Git for a repository view.
 */
public interface GitLauncher {
}

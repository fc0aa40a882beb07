package norterex;

/**
 * Launches the external tools of a repository view with the repository's data.
 */
public interface RepoDataProvider extends ToolLauncher {
}

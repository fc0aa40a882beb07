package norterex;

/**
 * Helps the views of a repository to refresh, as the repository's user interface settings say.
 * No caller uses a member of it yet; it is handed on from the settings to the repository view.
 */
public interface RefreshHelper {
}

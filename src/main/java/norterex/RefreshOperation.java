package norterex;

/**
 * Runs once the refresh that a command started is done, e.g. to select what the command made.
 */
@FunctionalInterface
public interface RefreshOperation {

    void onRefreshed();
}

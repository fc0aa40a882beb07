package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Offers to review refreshed items, described as e.g. "3 pull requests", in the Log.
 */
@FunctionalInterface
public interface RefreshHandler {
    void handle(@NotNull String items);
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Something whose content can change; listeners are told to refresh what they show of it.
 */
public interface RefreshSource {

    void addRefreshListener(@NotNull Runnable listener);
}

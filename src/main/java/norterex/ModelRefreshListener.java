package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Told around a refresh of a model node: before it starts, for the work it wants done during it,
 * and after it has finished.
 */
public interface ModelRefreshListener {

    void beforeRefresh(@NotNull RefreshableRepositoryModel model, boolean global);

    /** The work to run over the refreshed paths, or null for none. */
    @Nullable
    Performable prepare(@NotNull RefreshableRepositoryModel model, boolean global);

    void afterRefresh(@NotNull RefreshableRepositoryModel model, boolean global);
}

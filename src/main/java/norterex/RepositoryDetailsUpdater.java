package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Decorates the repositories table with details taken from the log model.
 */
public final class RepositoryDetailsUpdater {

    private final RecentStore logModel;

    public RepositoryDetailsUpdater(@NotNull RecentStore logModel) {
        this.logModel = logModel;
    }

    @NotNull
    public RecentStore getLogModel() {
        return logModel;
    }
}

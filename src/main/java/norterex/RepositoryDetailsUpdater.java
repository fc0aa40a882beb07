package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Decorates the repositories table with details taken from the log model.
 */
public final class RepositoryDetailsUpdater {

    private final LogModel logModel;

    public RepositoryDetailsUpdater(@NotNull LogModel logModel) {
        this.logModel = logModel;
    }

    @NotNull
    public LogModel getLogModel() {
        return logModel;
    }
}

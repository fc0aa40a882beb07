/*
 * Keeps the repository grouping, the view panel model and three untyped objects passed at
 * creation, plus a stop flag. The private constructor makes create the only way to build one.
 * Calling stop sets the flag that isStopped then reports.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Watches the status model of a workspace for a repository tab until it is stopped.
 */
public final class StatusObserver {

    private final RepositoryGrouping statusModel;
    private final Object metrics;
    private final ViewPanelModel viewPanelModel;
    private final Object statusSettings;
    private final Object plugins;
    /**
     * Starts false; once stop sets it, it stays true, as the class has no way to clear it.
     */
    private boolean stopped;

    private StatusObserver(@NotNull RepositoryGrouping statusModel, @NotNull Object metrics, @NotNull ViewPanelModel viewPanelModel,
                           @NotNull Object statusSettings, @NotNull Object plugins) {
        this.statusModel = statusModel;
        this.metrics = metrics;
        this.viewPanelModel = viewPanelModel;
        this.statusSettings = statusSettings;
        this.plugins = plugins;
    }

    @NotNull
    public static StatusObserver create(@NotNull RepositoryGrouping statusModel, @NotNull Object metrics, @NotNull ViewPanelModel viewPanelModel,
                                        @NotNull Object statusSettings, @NotNull Object plugins) {
        return new StatusObserver(statusModel, metrics, viewPanelModel, statusSettings, plugins);
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Only sets the flag; whatever polls isStopped has to react to it.
     */
    public void stop() {
        stopped = true;
    }
}

package norterex;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * What a dialog that picks commits from the log needs from its window: the repository, its log
 * settings and caches, and where to run tasks.
 */
public interface LogChooserContext {

    /**
     * Loaded log data, kept per repository.
     */
    interface CacheHolder {
        @NotNull
        ReviewContext getOrCompute(@NotNull Repository7 repository, @NotNull Supplier<ReviewContext> loader);
    }

    /**
     * Help of the dialogs.
     */
    interface Config {
        @NotNull
        HelpTopic getHelpTopic();
    }

    @NotNull
    TreeModel getSettings();

    /** The display settings (date format, view options) the commit list is drawn with. */
    @NotNull
    LastChangedProvider getRepositoryInfo();

    @NotNull
    Preferences getUiContext();

    @NotNull
    Repository7 getRepository();

    @NotNull
    ClientEnvironmentFactory getLogState();

    /** Runs the background work of the commit lists and dialogs. */
    @NotNull
    Repository4 getTaskRunner();

    @NotNull
    Preferences getPreferences();

    @NotNull
    Preferences getPreferences(@NotNull RepoSettings settings);

    @NotNull
    Preferences getPreferences(@NotNull Repository7 repository);

    // Settings of the commit lists shown in dialogs.
    @NotNull
    RepoSettings getRepoSettings();

    @NotNull
    CacheHolder getCacheHolder();

    @NotNull
    DiffContext getDiffContext();

    // The context of the top-level repository.
    @NotNull
    LogChooserContext getRoot();

    @NotNull
    Config getConfig();
}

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
        ReviewContext getOrCompute(@NotNull RootedRepository repository, @NotNull Supplier<ReviewContext> loader);
    }

    /**
     * The user's preferences as they are now; a change of the preferences replaces them.
     */
    interface PreferencesHolder {
        @NotNull
        Preferences getCurrent();
    }

    /**
     * How the commit lists show the log, which fields their search looks at and whether the search
     * keeps the topological order of its matches.
     */
    interface Settings extends ViewSettings {
        @NotNull
        ModelView getOptions();

        @NotNull
        BooleanSetting getTopologicalFiltering();
    }

    /**
     * Help of the dialogs.
     */
    interface Config {
        @NotNull
        HelpTopic getHelpTopic();
    }

    @NotNull
    Settings getSettings();

    /** The display settings (date format, view options) the commit list is drawn with. */
    @NotNull
    LastChangedProvider getRepositoryInfo();

    @NotNull
    Preferences getUiContext();

    @NotNull
    RootedRepository getRepository();

    @NotNull
    ClientEnvironmentFactory getLogState();

    /** Runs the background work of the commit lists and dialogs. */
    @NotNull
    BackgroundContext getTaskRunner();

    @NotNull
    PreferencesHolder getPreferences();

    @NotNull
    Preferences getPreferences(@NotNull RepoSettings settings);

    @NotNull
    Preferences getPreferences(@NotNull RootedRepository repository);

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

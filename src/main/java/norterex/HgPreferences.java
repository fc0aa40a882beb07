package norterex;

import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;

/**
 * The stored preferences of the Mercurial window, with the typed settings its views are built
 * with.
 */
public interface HgPreferences extends Preferences {

    /** A setting whose current value is read when a view is built. */
    interface Value<T> {
        @NotNull
        T getValue();
    }

    /** The date format the progress of the window's commands is shown with. */
    @NotNull
    Value<DateFormat> getProgressOptions();

    /** How the window's refreshes are run and reported. */
    @NotNull
    RepositoryUseListener getRefreshOptions();

    /** How the file monitor's changes are turned into refresh tasks. */
    @NotNull
    RefreshTaskFactory getMonitorSettings();

    /** The text settings of the changes view. */
    @NotNull
    Value<CompareSettings> getTextSettings();

    /** The tool bar layout of the files view. */
    @NotNull
    ToolBarSettings getToolBarSettings();

    /** The options of the commit input. */
    @NotNull
    CommitViewOptions getViewOptions();

    /** The services the window's compares and its conflict solver work with. */
    @NotNull
    RepoInfo getCommitLog();
}

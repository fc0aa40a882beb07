package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * What the views of a repository read their settings and services from.
 */
public interface ViewProvider extends EditConfigSource {
    @NotNull
    ViewSettings getViewSettings();

    @NotNull
    HistorySettings getHistorySettings();

    @NotNull
    CompareSettings getCompareSettings();

    @NotNull
    UiSettingsView getUiSettings();

    @NotNull
    MenuSetup getMenuSetup();

    @NotNull
    DiffSettings getDiffSettings();

    @NotNull
    CompareSettingsHolder getMergeSourceView();

    @NotNull
    ConflictSettings getConflictSettings();

    @NotNull
    CompareHandler getCompareHandler();

    @NotNull
    IndexEditorFactory getIndexEditor();

    @NotNull
    Reporter getReporter();

    /** Told of each repository the views operate on; records when each kind was last used. */
    @NotNull
    RepositoryUseListener getOperationListener();

    @NotNull
    DirectoryProvider getDirectoryProvider();

    /** The root directories of the repositories that have settings stored. */
    @NotNull
    Set getRootPaths();
}

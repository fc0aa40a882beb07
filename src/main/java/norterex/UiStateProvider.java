package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The stored user interface state besides layouts: view options, file filters, table columns,
 * remembered paths and confirmation answers.
 */
public interface UiStateProvider {

    @NotNull
    Preferences getViewState();

    @NotNull
    ConfigManager createTableSettings();

    @NotNull
    ViewOptions getGitFileFilter();

    @NotNull
    ViewOptions getHgFileFilter();

    @NotNull
    DeepGitConfig getDeepGitConfig();

    @NotNull
    ConfirmationSource getConfirmationAccess();

    @NotNull
    RecentPathsSettings getPreferences();
}

package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The workspace-wide settings of the repository views: the repository roots, the tool bar and the
 * history settings.
 */
public interface WorkspaceConfig {
    /** The repository roots shown in the views. */
    @NotNull
    List getRoots();

    @NotNull
    Toolbar getToolbar();

    @NotNull
    HistorySettings getHistorySettings();
}

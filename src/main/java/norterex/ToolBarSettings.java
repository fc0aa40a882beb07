package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Tool bars of the project and log views, for Git and Mercurial.
 */
public interface ToolBarSettings extends ProjectHost {
    @NotNull
    ToolBarConfig getGitProjectToolBar();

    @NotNull
    ToolBarConfig getGitLogToolBar();

    @NotNull
    ToolBarConfig getHgProjectToolBar();

    @NotNull
    ToolBarConfig getHgLogToolBar();
}

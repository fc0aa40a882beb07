package norterex;

import java.util.List;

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

    /**
     * As the host a toolbar page edits: the tool bar of the Git project view.
     */
    @NotNull
    @Override
    default List<Object> getToolbarItems() {
        return getGitProjectToolBar().getToolbar().getItems();
    }

    @Override
    default void setToolbarItems(@NotNull List<Object> items) {
        getGitProjectToolBar().setItems(items);
    }
}

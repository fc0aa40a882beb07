package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The items a repository window offers to the squash dialog's menus. The window's own menus are
 * built by the window, so no further item is offered here.
 */
public final class RepoItemProvider implements ItemProvider {
    @NotNull
    private final RepoView view;

    public RepoItemProvider(@NotNull RepoView view) {
        this.view = view;
    }

    @Override
    public void accept(@NotNull ItemVisitor visitor) {
        // Nothing beyond the window's own menus.
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Fetch of a log window's toolbar and menu: runs the plain fetch of the repository, and offers the
 * plain fetch and Fetch More (deepening a shallow clone) in its drop-down menu. It uses the same
 * action instances that are registered under their own keys.
 */
final class LogFetchAction extends AbstractRepoAction {
    @NotNull
    private final ActionWrapper fetchAction;
    @NotNull
    private final ActionWrapper fetchMoreAction;

    LogFetchAction(@NotNull ActionWrapper fetchAction, @NotNull ActionWrapper fetchMoreAction, @NotNull RepoView view) {
        super(view);
        this.fetchAction = fetchAction;
        this.fetchMoreAction = fetchMoreAction;
        setText("Fetch");
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        return fetchAction.getRepoAction().isEnabled(context);
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        fetchAction.getRepoAction().perform(context);
    }

    @Override
    public ContextMenuBuilder getSubMenu() {
        return menu -> {
            menu.addItem(fetchAction);
            menu.addItem(fetchMoreAction);
        };
    }
}

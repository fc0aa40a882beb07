package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Pull of a log window's toolbar and menu: runs the pull dialog, and offers the plain fetch and
 * Fetch More (deepening a shallow clone) in its drop-down menu. It uses the same action instances
 * that are registered under their own keys.
 */
final class LogFetchAction extends AbstractRepoAction {
    @NotNull
    private final ActionWrapper fetchAction;
    @NotNull
    private final ActionWrapper fetchMoreAction;
    @NotNull
    private final AbstractRepoAction pullAction;

    LogFetchAction(@NotNull ActionWrapper fetchAction, @NotNull ActionWrapper fetchMoreAction, @NotNull AbstractRepoAction pullAction,
                   @NotNull RepoView view) {
        super(view);
        this.fetchAction = fetchAction;
        this.fetchMoreAction = fetchMoreAction;
        this.pullAction = pullAction;
        setText(FetchTexts.getFetchActionTitle());
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        return pullAction.isEnabled(context);
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        pullAction.perform(context);
    }

    @Override
    public ContextMenuBuilder getSubMenu() {
        return menu -> {
            menu.addItem(fetchAction);
            menu.addItem(fetchMoreAction);
        };
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Push of a log window's toolbar and menu: pushes to the branches' own remotes, and offers Push To
 * (with a choice of remote) and Push to Gerrit in its drop-down menu. It uses the same action
 * instances that are registered under their own keys.
 */
final class LogPushAction extends AbstractRepoAction {
    @NotNull
    private final ActionWrapper pushAction;
    @NotNull
    private final ActionWrapper gerritPushAction;

    LogPushAction(@NotNull ActionWrapper pushAction, @NotNull ActionWrapper gerritPushAction, @NotNull RepoView view) {
        super(view);
        this.pushAction = pushAction;
        this.gerritPushAction = gerritPushAction;
        setText("Push");
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        return pushAction.getRepoAction().isEnabled(context);
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        ((PushToRemoteHandler) pushAction.getRepoAction()).push(context);
    }

    @Override
    public ContextMenuBuilder getSubMenu() {
        return menu -> {
            menu.addItem(pushAction);
            menu.addItem(gerritPushAction);
        };
    }
}

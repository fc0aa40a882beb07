/*
 * An action that is always enabled and, when run, has its commit list panel reload its commits.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Reloads the commits of a commit list panel.
 */
final class CommitListRefreshAction extends ActionBase {
    @NotNull
    private final CommitListPanel panel;

    CommitListRefreshAction(@NotNull CommitListPanel panel, @NotNull String text) {
        super(text);
        this.panel = panel;
    }

    @Override
    protected boolean isDisabled() {
        return false;
    }

    @Override
    protected void execute() {
        // The empty callback means nothing more runs after the reload.
        panel.refreshThen(() -> {
        });
    }
}

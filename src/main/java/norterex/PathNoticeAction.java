/*
 * A notice bound to a repository path whose rendering, command handling and remind-later behaviour
 * are all delegated to a NoticeBase handler. Clearing its state sets the dismissed flag from
 * enabled and records settingName under path in the monitor's suppressedProblems.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class PathNoticeAction extends ReminderAction {
    final NoticeBase handler;
    final boolean enabled;
    final Path path;
    final String settingName;
    final RepositoryMonitor context;

    PathNoticeAction(RepositoryMonitor context, String title, String description, String actions, Icon icon, NoticePlace dropAction,
                     boolean dismissible, NodeListener nodeListener, NoticeBase handler,
                     boolean enabled, Path path, String settingName) {
        super(title, description, actions, icon, dropAction, dismissible, nodeListener);
        this.context = context;
        this.handler = handler;
        this.enabled = enabled;
        this.path = path;
        this.settingName = settingName;
    }

    @Override
    public void execute(@NotNull Renderer xy) {
        this.handler.render(xy);
    }

    @Override
    public void performAction(@NotNull String command) {
        // Every command, including the standard ones, goes to the handler's linkTo rather than to
        // super.performAction.
        this.handler.linkTo(this, command);
    }

    @Override
    public void clearState() {
        this.setDismissed(this.enabled);
        // The monitor instance serves as the lock for its shared collections; PathNodeListener
        // synchronizes on it as well.
        synchronized (this.context) {
            this.context.suppressedProblems.add(this.path, this.settingName);
        }
    }

    @Override
    protected void remindLater() {
        this.handler.openNode(this);
    }
}

package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * What the actions of a Mercurial project window run with: the window's operation host, task
 * queue, settings and dialog parent.
 */
public final class ActionCatalog implements ActionOptions, CommandContext {
    @NotNull
    private final RepositoryPanel panel;
    private FileActionHandler browserService;

    public ActionCatalog(@NotNull RepositoryPanel panel) {
        this.panel = panel;
    }

    @NotNull
    @Override
    public OperationHost getPrompts() {
        return panel.taskRunner;
    }

    @Override
    public OperationHost getHost() {
        return panel.taskRunner;
    }

    /** Runs the operations of the menu actions with the window's operation host, which shows their progress. */
    @NotNull
    @Override
    public ProgressDialog getProgressDialog() {
        return panel.taskRunner::run;
    }

    @Override
    public OperationHost getOperationHost() {
        return panel.taskRunner;
    }

    @Override
    public DialogParent getDialogParent() {
        return panel.getIconCache();
    }

    @NotNull
    @Override
    public DialogOptions getDialogOptions() {
        return panel.getRepoContext().getRemoteConfig().getState();
    }

    @Override
    public DialogParent getRepositoryPaths() {
        return panel.getIconCache();
    }

    @Override
    public RepoSettings getRenderer() {
        return panel.statusCache;
    }

    @Override
    public RepoSettings getSettings() {
        return panel.statusCache;
    }

    @Override
    public TaskQueue getTaskQueue() {
        return panel.commandQueue;
    }

    /** Runs file actions once the window's queue is idle. */
    @Override
    public synchronized FileActionHandler getBrowserService() {
        if (browserService == null) {
            browserService = new IdleScheduler(panel.commandQueue);
        }
        return browserService;
    }

    @Override
    public Display getDisplay() {
        return panel.getIconCache().getDisplay();
    }

    @Override
    public RepositoryState getRepositoryState() {
        return panel.getRepositoryState();
    }
}

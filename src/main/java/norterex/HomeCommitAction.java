/*
 * Action that delegates both its parts to the revealer: it is enabled exactly when the revealer
 * reports a home commit, and running it asks the revealer to reveal that commit; the other
 * constructor arguments are stored in fields without being read here.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Reveals the commit the graph showed first.
 */
public class HomeCommitAction extends ActionBase {

    @NotNull
    private final ContextRevealer revealer;
    private final LogWindowSelectionModel commits;
    private final CommitGraphViewer viewer;
    private final FilterRequest filter;

    public HomeCommitAction(@NotNull ContextRevealer revealer, LogWindowSelectionModel commits, CommitGraphViewer viewer, FilterRequest filter) {
        this.revealer = revealer;
        this.commits = commits;
        this.viewer = viewer;
        this.filter = filter;
    }

    @Override
    protected boolean isEnabled() {
        return revealer.hasHome();
    }

    @Override
    protected void execute() {
        revealer.revealHome();
    }
}

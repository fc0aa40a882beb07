/*
 * Action whose enabled state and execution both come from the context revealer. It is enabled
 * while the revealer can step back, and running it reveals the previous commit.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Goes back to the commit revealed before the current one.
 */
public class PrevCommitAction extends ActionBase {

    @NotNull
    private final ContextRevealer revealer;
    private final LogWindowSelectionModel commits;
    private final CommitGraphViewer viewer;

    public PrevCommitAction(@NotNull ContextRevealer revealer, LogWindowSelectionModel commits, CommitGraphViewer viewer) {
        this.revealer = revealer;
        this.commits = commits;
        this.viewer = viewer;
    }

    @Override
    protected boolean isEnabled() {
        return revealer.canRevealPrevious();
    }

    @Override
    protected void execute() {
        revealer.revealPrevious();
    }
}

package norterex;

import java.util.ArrayList;
import java.util.List;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

/**
 * Handles commits dropped onto a commit of the log; the commit mover does the moving.
 */
class CommitDropHandler {
    /** Whether a plain move is offered for a dropped commit. */
    static final BooleanProperty moveCommitOption = new MoveCommitOption();

    /** Moves a commit relative to another one, see {@link MoveAndSquashCommit}. */
    interface CommitMover {
        /** The title of the move, as the mover will do it. */
        @NotNull
        String getName();

        void moveAndSquash(@NotNull HistoryCommitNode from, @NotNull HistoryCommitNode to, boolean insertAfter, boolean squash,
                           boolean confirmSquash, @NotNull TaskName task);
    }

    @NotNull
    final CommitMover commitMover;

    CommitDropHandler(@NotNull CommitMover commitMover) {
        this.commitMover = commitMover;
    }

    /**
     * Offers the actions for one or two commits dropped on the target commit in a pop-up menu at
     * the point (display coordinates): the rebases the planner finds and, for one commit, its
     * moves. Squashing amends the target, so that commit goes on top of it; a plain move goes
     * above the target when dropped on its upper half, else below it.
     */
    void showMenu(@NotNull List commits, @NotNull LogGraphCommit target, boolean upperHalf, @NotNull FileNode repository,
                  @NotNull RepoView view, @NotNull Control control, @NotNull Point point) {
        // The working tree's row has no commit to move or rebase.
        if (commits.size() > 2 || target.getCommitId() == null || commits.stream().anyMatch(commit -> ((LogGraphCommit) commit).getCommitId() == null)) {
            return;
        }
        final List actions = new ArrayList(new RebasePlanner(commits, target, repository, view).planRebase());
        if (commits.size() == 1) {
            actions.add(new MoveAction(this, (LogGraphCommit) commits.get(0), target, true, true, repository));
            actions.add(new MoveAction(this, (LogGraphCommit) commits.get(0), target, upperHalf, false, repository));
        }
        if (actions.isEmpty()) {
            return;
        }
        final Menu menu = new Menu(control.getShell(), SWT.POP_UP);
        for (Object action : actions) {
            final CommitDropAction drop = action instanceof CommitDropAction ? (CommitDropAction) action : null;
            if (drop == null || drop.isVisible()) {
                final MenuItem item = new MenuItem(menu, SWT.PUSH);
                // A rebase is titled "Rebase"; its description names the commits, branch and target.
                item.setText(drop != null ? drop.getTitle() : ((ActionBase) action).getDescription());
                item.setEnabled(drop == null || drop.isEnabled());
                item.addListener(SWT.Selection, event -> {
                    if (drop != null) {
                        drop.execute();
                    } else {
                        ((ActionBase) action).invoke();
                    }
                });
            }
        }
        PopupMenus.disposeOnHide(menu);
        menu.setLocation(point);
        menu.setVisible(true);
    }

    @QPropDescB(
            key = "log.dragAndDrop.moveCommit",
            def = false,
            needsRestart = false,
            desc = "If `true`, dropping a commit onto another commit in the log offers to move it there."
    )
    private static final class MoveCommitOption extends BooleanProperty {
    }
}

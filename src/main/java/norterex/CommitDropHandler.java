package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

import org.jetbrains.annotations.NotNull;

/**
 * Handles commits dropped onto a commit of the log; the commit mover does the moving.
 */
class CommitDropHandler {
    /** Whether a plain move is offered for a dropped commit. */
    static final BooleanProperty moveCommitOption = new MoveCommitOption();

    /** Moves a commit relative to another one. */
    interface CommitMover {
        /** The title of the move, as the mover will do it. */
        @NotNull
        String getLabel();

        void move(@NotNull Change source, @NotNull Change target, boolean interactive, boolean useRepoLabel, boolean beforeTarget,
                  @NotNull TaskName task);
    }

    @NotNull
    final CommitMover commitMover;

    CommitDropHandler(@NotNull CommitMover commitMover) {
        this.commitMover = commitMover;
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

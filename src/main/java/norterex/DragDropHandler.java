package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The drop side of a commit table: moving dragged commits to a row, or squashing them into the
 * commit of a row.
 */
public interface DragDropHandler {

    boolean canMoveCommits(@NotNull List items, int row);

    void moveCommits(@NotNull List items, int row);

    boolean canMoveAndSquash(@NotNull List items, int row, int column);

    void moveAndSquashCommits(@NotNull List items, int row, int column);
}

package norterex;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Paints the commit rows of a log graph: the lanes of the graph with the commit's dot on its
 * lane, then the refs pointing at the commit, its subject and its author. The lanes are laid out
 * once per list of rows, newest commit first: a commit takes the lane that waits for it, and its
 * first parent continues that lane, further parents get lanes of their own.
 */
final class CommitRowPainter extends GraphModel2 implements SelectionCanvas.RowPainter {
    private static final int LANE_WIDTH = 14;
    private static final int DOT_SIZE = 8;

    @Nullable
    private List laidOutRows;
    private final Map<Object, Lanes> lanes = new IdentityHashMap<>();
    private int laneCount;

    /** The lanes a row crosses: those waiting above it, its own, and those waiting below it. */
    private static final class Lanes {
        final List<CommitId> above;
        final int column;
        final List<CommitId> below;

        Lanes(List<CommitId> above, int column, List<CommitId> below) {
            this.above = above;
            this.column = column;
            this.below = below;
        }
    }

    @Override
    public void paintRow(@NotNull GC gc, @NotNull List rows, int index, @NotNull Rectangle bounds, boolean selected) {
        if (rows != laidOutRows) {
            layoutLanes(rows);
        }
        final Object row = rows.get(index);
        final Lanes rowLanes = lanes.get(row);
        if (!(row instanceof Commit3) || rowLanes == null) {
            gc.drawText(String.valueOf(row), 2, bounds.y, true);
            return;
        }
        final Commit3 commit = (Commit3) row;
        final int top = bounds.y;
        final int middle = bounds.y + bounds.height / 2;
        final int bottom = bounds.y + bounds.height;
        final int dotX = laneX(rowLanes.column);
        gc.setLineWidth(2);
        // Lanes from above: the commit's own lanes end in its dot, the others pass by.
        for (int lane = 0; lane < rowLanes.above.size(); lane++) {
            final CommitId waiting = rowLanes.above.get(lane);
            if (waiting == null) {
                continue;
            }
            if (waiting.equals(commit.getCommitId())) {
                gc.drawLine(laneX(lane), top, dotX, middle);
            } else {
                final int target = rowLanes.below.indexOf(waiting);
                gc.drawLine(laneX(lane), top, laneX(target >= 0 ? target : lane), bottom);
            }
        }
        // Lanes to the parents start at the dot.
        for (Commit3 parent : commit.getParents()) {
            final int lane = rowLanes.below.indexOf(parent.getCommitId());
            if (lane >= 0) {
                gc.drawLine(dotX, middle, laneX(lane), bottom);
            }
        }
        gc.setLineWidth(1);
        gc.setBackground(gc.getDevice().getSystemColor(commit.isCurrent() ? SWT.COLOR_DARK_GREEN : SWT.COLOR_DARK_BLUE));
        gc.fillOval(dotX - DOT_SIZE / 2, middle - DOT_SIZE / 2, DOT_SIZE, DOT_SIZE);

        int x = laneX(laneCount) + 4;
        // The ref labels are the row's items, so that a click on one finds its ref.
        final GraphCell layout = commit.getLayout();
        layout.clearItems();
        for (CommitRef4 ref : Commit3.refsOf(commit)) {
            final String label = shortName(ref.getName());
            final int width = gc.textExtent(label).x + 8;
            final GraphCell item = new GraphCell(commit, ref);
            item.setBounds(x, width);
            layout.addItem(item);
            gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
            gc.fillRoundRectangle(x, top + 2, width, bounds.height - 4, 6, 6);
            gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
            gc.drawText(label, x + 4, top + 2, true);
            x += width + 4;
        }
        gc.setForeground(gc.getDevice().getSystemColor(selected ? SWT.COLOR_LIST_SELECTION_TEXT : SWT.COLOR_LIST_FOREGROUND));
        final String subject = commit.getSubject();
        gc.drawText(subject != null ? subject : "", x, top + 2, true);
        final String author = commit.getAuthor();
        if (author != null) {
            final int authorX = Math.max(x + gc.textExtent(subject != null ? subject : "").x + 16, bounds.width - 200);
            gc.drawText(author, authorX, top + 2, true);
        }
    }

    private static int laneX(int lane) {
        return 4 + lane * LANE_WIDTH + LANE_WIDTH / 2;
    }

    @NotNull
    private static String shortName(@NotNull String name) {
        for (String prefix : new String[]{"refs/heads/", "refs/remotes/", "refs/tags/"}) {
            if (name.startsWith(prefix)) {
                return name.substring(prefix.length());
            }
        }
        return name;
    }

    private void layoutLanes(@NotNull List rows) {
        lanes.clear();
        laneCount = 0;
        final List<CommitId> waiting = new ArrayList<>();
        for (Object row : rows) {
            if (!(row instanceof Commit3)) {
                continue;
            }
            final Commit3 commit = (Commit3) row;
            final CommitId id = commit.getCommitId();
            final List<CommitId> above = new ArrayList<>(waiting);
            int column = id != null ? waiting.indexOf(id) : -1;
            if (column < 0) {
                column = freeLane(waiting);
            }
            // Other lanes that waited for the same commit end here.
            for (int lane = 0; lane < waiting.size(); lane++) {
                if (lane != column && id != null && id.equals(waiting.get(lane))) {
                    waiting.set(lane, null);
                }
            }
            final List<? extends Commit3> parents = commit.getParents();
            waiting.set(column, parents.isEmpty() ? null : parents.get(0).getCommitId());
            for (int i = 1; i < parents.size(); i++) {
                final CommitId parent = parents.get(i).getCommitId();
                if (!waiting.contains(parent)) {
                    waiting.set(freeLane(waiting), parent);
                }
            }
            while (!waiting.isEmpty() && waiting.get(waiting.size() - 1) == null) {
                waiting.remove(waiting.size() - 1);
            }
            lanes.put(row, new Lanes(above, column, new ArrayList<>(waiting)));
            laneCount = Math.max(laneCount, Math.max(above.size(), column + 1));
        }
        laidOutRows = rows;
    }

    private static int freeLane(@NotNull List<CommitId> waiting) {
        final int free = waiting.indexOf(null);
        if (free >= 0) {
            return free;
        }
        waiting.add(null);
        return waiting.size() - 1;
    }
}

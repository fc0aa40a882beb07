package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Paints the commit rows of a log graph: the lanes of the graph with the commit's dot on its
 * lane, then the refs pointing at the commit, its subject and its author. The lanes are laid out
 * once per list of rows, newest commit first: a commit takes the lane that waits for it, and its
 * first parent continues that lane, further parents get lanes of their own. The colors come from
 * the graph's coloring.
 */
final class CommitRowPainter extends TableRowRenderer implements SelectionCanvas.RowPainter {
    private static final int LANE_WIDTH = 14;
    private static final int DOT_SIZE = 8;

    @Nullable
    private List laidOutRows;
    private final Map<Object, Lanes> lanes = new IdentityHashMap<>();
    private final Map<CommitId, LogGraphCommit> rowsById = new java.util.HashMap<>();
    private int laneCount;
    @NotNull
    private final GraphController graph;

    CommitRowPainter(@NotNull GraphController graph) {
        this.graph = graph;
    }

    /**
     * The lanes a row crosses: those waiting above it (and the rows they come from), its own, and
     * those waiting below it.
     */
    private static final class Lanes {
        final List<CommitId> above;
        final List<LogGraphCommit> aboveFrom;
        final int column;
        final List<CommitId> below;

        Lanes(List<CommitId> above, List<LogGraphCommit> aboveFrom, int column, List<CommitId> below) {
            this.above = above;
            this.aboveFrom = aboveFrom;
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
        if (!(row instanceof LogGraphCommit) || rowLanes == null) {
            gc.drawText(String.valueOf(row), 2, bounds.y, true);
            return;
        }
        final LogGraphCommit commit = (LogGraphCommit) row;
        final int top = bounds.y;
        final int middle = bounds.y + bounds.height / 2;
        final int bottom = bounds.y + bounds.height;
        final int dotX = laneX(rowLanes.column);
        final RefChangeListener theme = graph.getTheme();
        final GraphCell cell = commit.getCell();
        final boolean focus = graph.getOwnerRoot() != null && graph.getOwnerRoot().isFocusControl();
        final Color foreground = gc.getForeground();
        gc.setLineWidth(2);
        // Lanes from above: the commit's own lanes end in its dot, the others pass by.
        for (int lane = 0; lane < rowLanes.above.size(); lane++) {
            final CommitId waiting = rowLanes.above.get(lane);
            if (waiting == null) {
                continue;
            }
            final LogGraphCommit from = rowLanes.aboveFrom.get(lane);
            final LogGraphCommit to = rowsById.get(waiting);
            gc.setForeground(from != null && to != null
                             ? connectionColor(theme, from.getCell(), to.getCell(), false, foreground) : foreground);
            if (waiting.equals(commit.getCommitId())) {
                gc.drawLine(laneX(lane), top, dotX, middle);
            } else {
                final int target = rowLanes.below.indexOf(waiting);
                gc.drawLine(laneX(lane), top, laneX(target >= 0 ? target : lane), bottom);
            }
        }
        // Lanes to the parents start at the dot.
        for (LogGraphCommit parent : commit.getParents()) {
            final int lane = rowLanes.below.indexOf(parent.getCommitId());
            if (lane >= 0) {
                gc.setForeground(connectionColor(theme, cell, parent.getCell(), selected, foreground));
                gc.drawLine(dotX, middle, laneX(lane), bottom);
            }
        }
        gc.setForeground(foreground);
        gc.setLineWidth(1);
        // A chooser's scheme marks each commit on its own (a line only where both ends are marked).
        final SelectionColorScheme marks = theme instanceof SelectionColorScheme ? (SelectionColorScheme) theme : null;
        gc.setBackground(marks != null && (marks.isHighlightedNode(cell) || marks.isDimmedNode(cell))
                         ? marks.getStyledColor(cell, selected, true) : theme.getTextColor(cell, focus));
        gc.fillOval(dotX - DOT_SIZE / 2, middle - DOT_SIZE / 2, DOT_SIZE, DOT_SIZE);

        int x = laneX(laneCount) + 4;
        // The ref labels are the row's items, so that a click on one finds its ref.
        final GraphCell layout = commit.getLayout();
        layout.clearItems();
        for (CommitRowRef ref : LogGraphCommit.refsOf(commit)) {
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
        // A coloring may dim the rows it does not highlight.
        final Color dimmed = selected ? null : theme.getHighlight(cell, focus);
        gc.setForeground(dimmed != null ? dimmed : gc.getDevice().getSystemColor(selected ? SWT.COLOR_LIST_SELECTION_TEXT : SWT.COLOR_LIST_FOREGROUND));
        final String subject = commit.getSubject();
        gc.drawText(subject != null ? subject : "", x, top + 2, true);
        final String author = commit.getAuthor();
        if (author != null) {
            final int authorX = Math.max(x + gc.textExtent(subject != null ? subject : "").x + 16, bounds.width - 200);
            gc.drawText(author, authorX, top + 2, true);
        }
    }

    /** The color the coloring gives the connection from the row's cell to its parent's cell. */
    @NotNull
    private static Color connectionColor(@NotNull RefChangeListener theme, @NotNull GraphCell cell, @NotNull GraphCell parent,
                                         boolean selected, @NotNull Color fallback) {
        for (DrawContext context : cell.getDrawContexts()) {
            if (context.getHighlight() == parent) {
                final DrawOptions options = new DrawOptions();
                theme.drawNode(context, Collections.singletonList(parent), selected, true, options);
                return options.getColor() != null ? options.getColor()
                       : options.getBackground() != null ? options.getBackground() : fallback;
            }
        }
        return fallback;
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
        rowsById.clear();
        laneCount = 0;
        final List<CommitId> waiting = new ArrayList<>();
        // The row each waiting lane comes from.
        final List<LogGraphCommit> from = new ArrayList<>();
        for (Object row : rows) {
            if (row instanceof LogGraphCommit && ((LogGraphCommit) row).getCommitId() != null) {
                rowsById.put(((LogGraphCommit) row).getCommitId(), (LogGraphCommit) row);
            }
        }
        for (Object row : rows) {
            if (!(row instanceof LogGraphCommit)) {
                continue;
            }
            final LogGraphCommit commit = (LogGraphCommit) row;
            final CommitId id = commit.getCommitId();
            final List<CommitId> above = new ArrayList<>(waiting);
            final List<LogGraphCommit> aboveFrom = new ArrayList<>(from);
            int column = id != null ? waiting.indexOf(id) : -1;
            if (column < 0) {
                column = freeLane(waiting, from);
            }
            // Other lanes that waited for the same commit end here.
            for (int lane = 0; lane < waiting.size(); lane++) {
                if (lane != column && id != null && id.equals(waiting.get(lane))) {
                    waiting.set(lane, null);
                }
            }
            // Only the parents shown get a lane, e.g. not the merged ones while first parents are
            // followed.
            final List<LogGraphCommit> parents = new ArrayList<>();
            for (LogGraphCommit parent : commit.getParents()) {
                if (rowsById.containsKey(parent.getCommitId())) {
                    parents.add(parent);
                }
            }
            waiting.set(column, parents.isEmpty() ? null : parents.get(0).getCommitId());
            from.set(column, commit);
            for (int i = 1; i < parents.size(); i++) {
                final CommitId parent = parents.get(i).getCommitId();
                if (!waiting.contains(parent)) {
                    final int lane = freeLane(waiting, from);
                    waiting.set(lane, parent);
                    from.set(lane, commit);
                }
            }
            while (!waiting.isEmpty() && waiting.get(waiting.size() - 1) == null) {
                waiting.remove(waiting.size() - 1);
                from.remove(from.size() - 1);
            }
            lanes.put(row, new Lanes(above, aboveFrom, column, new ArrayList<>(waiting)));
            laneCount = Math.max(laneCount, Math.max(above.size(), column + 1));
        }
        laidOutRows = rows;
    }

    private static int freeLane(@NotNull List<CommitId> waiting, @NotNull List<LogGraphCommit> from) {
        final int free = waiting.indexOf(null);
        if (free >= 0) {
            return free;
        }
        waiting.add(null);
        from.add(null);
        return waiting.size() - 1;
    }
}

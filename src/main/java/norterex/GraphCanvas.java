/*
 * Adapts the selection canvas to the commit graph by choosing which rows to select whenever the
 * row list changes and by timing each repaint. computeSelection gives priority to the controller's
 * pending reveal targets, then to the controller's restored selection, and otherwise uses the
 * superclass default; it also remembers the filter state for the next call. paint wraps the
 * superclass paint in the model's beginPaint and a timer, keeps the last ten durations, and logs
 * each one with an average and the element count.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.IntStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

class GraphCanvas extends SelectionCanvas {
    final TableRowRenderer graphModel;
    final GraphController controller;
    // durations of the most recent repaints in ms, used as a ring buffer
    private final int[] repaintTimes = new int[10];
    /**
     * Filter state from the previous computeSelection call, passed to restoreSelection so it can
     * be compared with the current state.
     */
    private boolean previousFilterState;
    private int repaintCount;

    GraphCanvas(GraphController controller, Composite parent, CanvasSettings settings, TableRowRenderer graphModel) {
        super(parent, settings);
        this.controller = controller;
        this.graphModel = graphModel;
        // A double click on a commit runs the graph's default action, as its menu item does.
        getControl().addListener(SWT.MouseDoubleClick, event -> {
            final ActionBase action = controller.getExtraMenuItem();
            // Only a left-button double click counts, and only when rowAt reports a non-negative
            // row for the pointer position.
            if (action != null && event.button == 1 && rowAt(event.y) >= 0) {
                action.invoke();
            }
        });
    }

    @Override
    protected ControlPair computeSelection(@NotNull List rows, @NotNull List oldRows, @NotNull Set oldSelection) {
        FileRevision revision = (FileRevision) this.controller.getFileRevision();
        boolean filterState = revision != null && revision.isFilterActive();
        ControlPair defaultSelection = super.computeSelection(rows, oldRows, oldSelection);
        ValueRef selection = new ValueRef(new HashSet());
        boolean preserve = false;
        // Computed on every call, but used only when no reveals are pending.
        ControlPair restored = this.controller.restoreSelection(oldRows, oldSelection, this.previousFilterState, rows, filterState);
        if (this.controller.pendingReveals.size() > 0) {
            for (RevealTarget target : this.controller.pendingReveals) {
                if (target instanceof CommitRevealTarget) {
                    CommitId commitId = ((CommitRevealTarget) target).getCommit();
                    // This loop never breaks, so when several rows match, the last one wins; a
                    // later reveal target also replaces what an earlier one selected.
                    for (LogGraphCommit row : (List<LogGraphCommit>) rows) {
                        if (Objects.equals(row.getCommitId(), commitId)) {
                            selection.set(Collections.singleton(row));
                            preserve = true;
                        }
                    }
                    continue;
                }
                if (target instanceof RefRevealEvent) {
                    RefRevealEvent event = (RefRevealEvent) target;
                    LogGraphCommit fallback = null;
                    // Stops at the first row with a reveal marker, so fallback only records
                    // current rows that come before it.
                    for (LogGraphCommit row : (List<LogGraphCommit>) rows) {
                        if (row.getRevealMarker() != null) {
                            selection.set(Collections.singleton(row));
                            preserve |= event.getPreserveSelection();
                            break;
                        }
                        if (row.isCurrent()) {
                            fallback = row;
                        }
                    }
                    // nothing marked: fall back to the last current row and stop processing reveals
                    if (((Set) selection.get()).isEmpty() && fallback != null) {
                        selection.set(Collections.singleton(fallback));
                        break;
                    }
                }
            }
        } else if (restored != null) {
            selection.set((Set) restored.first);
            preserve = (Boolean) restored.second;
        }

        // Updated only after restoreSelection has been given the old value.
        this.previousFilterState = filterState;
        Set selected = (Set) selection.get();
        // If nothing was chosen, including when the restored set is empty, the superclass default
        // computed above is returned instead.
        return selected.size() > 0 ? new ControlPair(selected, preserve) : defaultSelection;
    }

    @Override
    protected void paint(Event event) {
        this.graphModel.beginPaint();
        long startTime = Clock.now();
        super.paint(event);
        int duration = (int) (Clock.now() - startTime);
        ++this.repaintCount;
        // The count is incremented before the store, so the first duration goes into slot 1, and
        // slot 0 is first written on the tenth paint.
        this.repaintTimes[this.repaintCount % this.repaintTimes.length] = duration;
        // Slots not yet written hold zero, so dividing by the paint count, capped at ten, keeps
        // early averages correct: paints of 12 and 8 ms give (12+8)/2 = 10. Integer division
        // truncates the result.
        int average = IntStream.of(this.repaintTimes).sum() / Math.min(this.repaintCount, this.repaintTimes.length);
        int elementCount = this.graphModel.getElementCount();
        String message = "Graph repaint #" + this.repaintCount + " took " + duration + "ms (" + average + "ms average), " + elementCount + " graphical elements";
        GraphController.LOGGER.debug(message);
        this.controller.statistics.logStat(message);
    }
}

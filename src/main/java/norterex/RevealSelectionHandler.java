/*
 * Selects a commit row in the graph or, when the row is not shown, asks the revealer to bring that
 * commit in.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

class RevealSelectionHandler implements RowSelectHandler {
    final SelectionModel selectionModel;
    final Revealable revealer;
    final GraphController controller;

    RevealSelectionHandler(GraphController controller, SelectionModel selectionModel, Revealable revealer) {
        this.controller = controller;
        this.selectionModel = selectionModel;
        this.revealer = revealer;
    }

    public boolean accepts(LogGraphCommit commit) {
        // Every commit is accepted, so select is always tried.
        return true;
    }

    public void select(LogGraphCommit commit, boolean preserve) {
        for (LogGraphCommit row : (List<LogGraphCommit>) this.selectionModel.getRows()) {
            // Compares by identity, so only the same row object matches; an equal commit in a
            // different object falls through to the reveal path.
            if (commit == row) {
                List rows = new ArrayList<>();
                rows.add(row);
                // When preserving, the focused row is added after the target row; if the focused
                // row is the target, it appears twice in the list.
                if (preserve) {
                    LogGraphCommit focused = (LogGraphCommit) this.selectionModel.getFocusedRow();
                    if (focused != null) {
                        rows.add(focused);
                    }
                }

                this.selectionModel.setSelection(true, rows);
                return;
            }
        }

        // the commit is not shown in the graph, so ask the revealer to bring it in
        CommitId commitId = commit.getCommitId();
        // Without a revealer or a commit id, a commit that is not shown is silently not selected.
        if (this.revealer != null && commitId != null) {
            this.revealer.reveal(new Revelation(commitId, null, preserve ? RevelationMode.PRESERVE : RevelationMode.SET));
        }
    }

    @Override
    public void select(GraphRow row, boolean preserve) {
        this.select((LogGraphCommit) row, preserve);
    }

    @Override
    public boolean accepts(GraphRow row) {
        return this.accepts((LogGraphCommit) row);
    }
}

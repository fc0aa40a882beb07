/*
 * Blame-table action titled Show History: for the revision selected in the table it opens an
 * information dialog naming that revision's commit id, with the file path as the detail text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Show History: The history of the revision selected in the blame table.
 */
final class ShowHistoryAction extends TableSelectionAction<BlameFileAction> {

    ShowHistoryAction(@NotNull BlameFileAction table) {
        super(table);
        setText("Show History");
    }

    @Override
    protected void blameSelected(@NotNull BlameFileAction table) {
        // A revision has to be selected when this action runs.
        final BlameRevision revision = Assertions.notNull(table.getSelectedRevision());
        Dialogs.showInfo(null, "Show History", "The history of commit " + revision.getCommitId().getValue() + ".",
                "File: " + revision.getPath(), false, null);
    }
}

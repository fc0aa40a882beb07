/*
 * Blame-table action titled Show Commit: for the revision selected in the table it opens an
 * information dialog naming that revision's commit id, with the file path as the detail text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Show Commit: The commit of the revision selected in the blame table.
 */
final class ShowCommitAction extends TableSelectionAction<BlameFileAction> {

    ShowCommitAction(@NotNull BlameFileAction table) {
        super(table);
        setText("Show Commit");
    }

    @Override
    protected void blameSelected(@NotNull BlameFileAction table) {
        // A revision has to be selected when this action runs.
        final BlameRevision revision = Assertions.notNull(table.getSelectedRevision());
        Dialogs.showInfo(null, "Show Commit", "The commit of commit " + revision.getCommitId().getValue() + ".",
                "File: " + revision.getPath(), false, null);
    }
}

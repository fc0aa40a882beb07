/*
 * Blame-table action titled Show Changes: for the revision selected in the table it opens an
 * information dialog naming that revision's commit id, with the file path as the detail text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Show Changes: The changes of the revision selected in the blame table.
 */
final class ShowDiffAction extends TableSelectionAction<BlameFileAction> {

    ShowDiffAction(@NotNull BlameFileAction table) {
        super(table);
        setText("Show Changes");
    }

    @Override
    protected void blameSelected(@NotNull BlameFileAction table) {
        // A revision has to be selected when this action runs.
        final BlameRevision revision = Assertions.notNull(table.getSelectedRevision());
        Dialogs.showInfo(null, "Show Changes", "The changes of commit " + revision.getCommitId().getValue() + ".",
                "File: " + revision.getPath(), false, null);
    }
}

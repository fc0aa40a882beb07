/*
 * Blame-table action titled Blame Revision: for the revision selected in the table it opens an
 * information dialog naming the revision's commit id, with the file path as the detail text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Blame Revision: The blame of the revision selected in the blame table.
 */
final class ShowAnnotationAction extends TableSelectionAction<BlameFileAction> {

    ShowAnnotationAction(@NotNull BlameFileAction table) {
        super(table);
        setText("Blame Revision");
    }

    @Override
    protected void blameSelected(@NotNull BlameFileAction table) {
        // The action only works on a selected revision, so none being selected is treated as a
        // broken precondition.
        final BlameRevision revision = Assertions.notNull(table.getSelectedRevision());
        Dialogs.showInfo(null, "Blame Revision", "The blame of commit " + revision.getCommitId().getValue() + ".",
                "File: " + revision.getPath(), false, null);
    }
}

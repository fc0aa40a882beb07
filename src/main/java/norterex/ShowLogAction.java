package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Show Log: The log of the revision selected in the blame table.
 */
final class ShowLogAction extends TableSelectionAction<BlameFileAction> {

    ShowLogAction(@NotNull BlameFileAction table) {
        super(table);
        setText("Show Log");
    }

    @Override
    protected void blameSelected(@NotNull BlameFileAction table) {
        final BlameRevision revision = Assertions.notNull(table.getSelectedRevision());
        Dialogs.showInfo(null, "Show Log", "The log of commit " + revision.getCommitId().getValue() + ".",
                "File: " + revision.getPath(), false, null);
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Show File: the file as it was in the revision selected in the blame table.
 */
final class ShowFileAction extends TableSelectionAction<BlameFileAction> {

    private final BlameContext context;

    ShowFileAction(@NotNull BlameFileAction table, @NotNull BlameContext context) {
        super(table);
        this.context = context;
        setText("Show File");
    }

    @Override
    protected void blameSelected(@NotNull BlameFileAction table) {
        final BlameRevision revision = Assertions.notNull(table.getSelectedRevision());
        Dialogs.showInfo(null, "Show File", "The file " + revision.getPath() + " of commit " + revision.getCommitId().getValue() + ".",
                null, false, context.getDialogParent());
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Undoes the last commit once the user confirmed it; the undone commit's message is handed to
 * the view's change listener so it can be used again.
 */
final class UndoLastCommitConfirmHandler implements DialogResultHandler {

    private final UndoLastCommitOperation operation;

    UndoLastCommitConfirmHandler(@NotNull UndoLastCommitOperation operation) {
        this.operation = operation;
    }

    @Override
    public void handleOption(int option) {
        if (option != ConfirmDialog.OK) {
            return;
        }
        operation.preferences.schedule(new UndoLastCommitCommand(operation.repository, operation.context.getChangeListener()),
                                       new TaskName(UndoCommitTexts.getUndoName()));
    }
}

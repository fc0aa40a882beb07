package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Asks whether the last commit should be undone; undoing a commit that is already pushed is
 * treated as destructive, so cancel is the default then.
 */
final class UndoLastCommitConfirmDialog extends ConfirmDialog {

    UndoLastCommitConfirmDialog(@NotNull UndoLastCommitOperation operation, @NotNull String key, @NotNull String title, @NotNull String question,
                                @NotNull String description, @NotNull String actionLabel, boolean pushed, @NotNull DialogParent parent) {
        super(key, title, question, description, actionLabel, pushed, parent);
    }

    /**
     * Opens the dialog; the handler gets the pressed button.
     */
    @NotNull
    UndoLastCommitConfirmDialog onResult(@NotNull DialogResultHandler handler) {
        open(handler);
        return this;
    }
}

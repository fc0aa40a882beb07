package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "Commit & Push" of the commit dialog; without push support the dialog only commits.
 */
final class CommitAndPushAction extends ActionBase {
    @NotNull
    private final CommitDialog2 dialog;
    @Nullable
    private final CommitRequest pushSupport;

    CommitAndPushAction(@NotNull CommitDialog2 dialog, @Nullable CommitRequest pushSupport) {
        this.dialog = dialog;
        this.pushSupport = pushSupport;
    }

    @Override
    protected void execute() {
        dialog.commitWithConfirmation(true);
    }
}

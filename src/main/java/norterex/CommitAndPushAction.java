package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "Commit & Push" of the commit dialog; without push support the dialog only commits.
 */
final class CommitAndPushAction extends ActionBase {
    @NotNull
    private final StagedCommitDialog dialog;
    @Nullable
    private final CommitRequest pushSupport;

    CommitAndPushAction(@NotNull StagedCommitDialog dialog, @Nullable CommitRequest pushSupport) {
        this.dialog = dialog;
        this.pushSupport = pushSupport;
    }

    @Override
    protected void execute() {
        dialog.commitWithConfirmation(true);
    }
}

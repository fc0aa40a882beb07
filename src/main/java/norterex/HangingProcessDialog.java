package norterex;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Offers to kill a command that has produced no output for too long. It closes by itself as soon
 * as the command shows activity again.
 */
final class HangingProcessDialog extends DialogBase {
    static final int KILL = 0;

    HangingProcessDialog(@NotNull String command, @Nullable DialogParent parent, @Nullable String title) {
        super(WARNING, "sgHangingProcess", title != null ? title : "Command Not Responding",
                "The command has not produced any output for " + HangingProcessDetector.TIMEOUT_PROP.getValue()
                        + " seconds. Do you want to kill it?",
                command, parent);
    }

    @Nullable
    @Override
    protected Button createDefaultButton(@NotNull ButtonBar buttonBar, @NotNull TabOrderGroup focusGroup) {
        createButton("Kill", KILL, ButtonKind.AFFIRMATION, buttonBar, focusGroup);
        return createButton("Wait", CANCEL, ButtonKind.CANCEL, buttonBar, focusGroup);
    }
}

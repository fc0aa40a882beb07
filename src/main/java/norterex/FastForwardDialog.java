package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Offers to merge by fast-forward or with the other merge choice; the title is taken from the
 * window the merge was started in.
 */
final class FastForwardDialog extends ChoiceDialog {

    FastForwardDialog(@NotNull String key, @NotNull Shell owner, @NotNull String question, @NotNull String detail, @NotNull String fastForwardLabel,
                      @NotNull String otherLabel, boolean cancelable, boolean destructive, @NotNull DialogParent parent) {
        super(key, owner.getText(), question, detail, fastForwardLabel, otherLabel, cancelable, destructive, parent);
    }

    /**
     * Opens the dialog; the callback accepts on fast-forward and finishes on the other choice.
     */
    void onConfirm(@NotNull ChoiceCallback callback) {
        open(callback);
    }
}

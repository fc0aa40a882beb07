package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.jetbrains.annotations.NotNull;

/**
 * Texts and layout of the dialog that takes a commit message from the log.
 */
final class DialogDefaults {

    private DialogDefaults() {
    }

    @NotNull
    static String title() {
        return "Select Commit Message";
    }

    @NotNull
    static Image icon() {
        return Icons.commitIcon();
    }

    @NotNull
    static String helpId() {
        return "sgCommitSelectMessageFromLog";
    }

    // No margin around the list, the usual spacing below it.
    @NotNull
    static GridLayout layout() {
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 5;
        return layout;
    }
}

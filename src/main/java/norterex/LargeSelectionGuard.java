package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs an action on a selection right away, or after the user confirmed a large selection.
 */
public final class LargeSelectionGuard {

    private LargeSelectionGuard() {
    }

    /**
     * Above confirmLimit items the user is asked first; above warnLimit the question is shown as a
     * warning.
     */
    public static void confirm(int count, int confirmLimit, int warnLimit, @NotNull Runnable action, @Nullable Shell shell) {
        if (count <= confirmLimit || shell == null) {
            action.run();
            return;
        }
        final MessageBox box = new MessageBox(shell, (count > warnLimit ? SWT.ICON_WARNING : SWT.ICON_QUESTION) | SWT.OK | SWT.CANCEL);
        box.setText(UiStrings.getProductName());
        box.setMessage(count + " items are selected. Do you want to go on with all of them?");
        if (box.open() == SWT.OK) {
            action.run();
        }
    }
}

package norterex;

import org.eclipse.swt.graphics.Image;

/**
 * Asks whether a file should be marked as resolved: the first button resolves, the second one
 * goes on without resolving.
 */
public final class ResolveDialog extends ConfirmDialog {
    /**
     * The image is the question icon this dialog shows anyway as a question.
     */
    public ResolveDialog(String key, String title, String message, String detail, Image image, String dontResolveLabel,
                         boolean cancelable, boolean destructive, DialogParent parent) {
        super(key, title, message, detail, title, dontResolveLabel, cancelable, destructive, parent);
    }
}

package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A wrapping label for a hint or an error below a control; empty when there is no message.
 */
final class MessageLabel {

    private final Label label;

    MessageLabel(@NotNull Composite parent) {
        label = new Label(parent, SWT.WRAP);
    }

    @NotNull
    Control getControl() {
        return label;
    }

    void setMessage(@Nullable String message) {
        if (label.isDisposed()) {
            return;
        }
        label.setText(message != null ? message : "");
        label.getParent().layout(true);
    }
}

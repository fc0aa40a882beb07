package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * Helpers for the message area of dialogs.
 */
public final class MessageEditor {

    private MessageEditor() {
    }

    /**
     * A small information icon whose tool tip tells the user more; the caller sets the tool tip.
     */
    @NotNull
    public static Label createHintLabel(@NotNull Composite parent) {
        final Label label = new Label(parent, SWT.NONE);
        label.setImage(parent.getDisplay().getSystemImage(SWT.ICON_INFORMATION));
        return label;
    }
}

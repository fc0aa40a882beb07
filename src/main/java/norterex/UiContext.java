package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

/**
 * The user interface context handed to views and dialogs; it builds the shared kinds of controls.
 */
public interface UiContext {

    /** The context of the running application. */
    @NotNull
    static UiContext current() {
        return UiContextFactory.current();
    }

    /**
     * Adds a label and a search field to the parent; the field is the pair's second value.
     */
    @NotNull
    default ControlPair<Label, Text> createFilter(@NotNull String label, @NotNull Composite parent) {
        final Label labelControl = new Label(parent, SWT.NONE);
        labelControl.setText(label + ":");
        final Text text = new Text(parent, SWT.SINGLE | SWT.BORDER | SWT.SEARCH | SWT.ICON_CANCEL);
        text.setMessage(label);
        return new ControlPair<>(labelControl, text);
    }
}

package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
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
     * Adds a row with a label and a search field to the parent; the pair holds the field and the row.
     */
    @NotNull
    default ControlPair<Text, Composite> createFilter(@NotNull String label, @NotNull Composite parent) {
        final Composite row = new Composite(parent, SWT.NONE);
        row.setLayout(new GridLayout(2, false));
        final Label labelControl = new Label(row, SWT.NONE);
        labelControl.setText(label + ":");
        final Text text = new Text(row, SWT.SINGLE | SWT.BORDER | SWT.SEARCH | SWT.ICON_CANCEL);
        text.setMessage(label);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return new ControlPair<>(text, row);
    }
}

package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * The note under options marked with a sign that they need a restart; it remembers the state of
 * the application options when they were loaded, to tell whether they changed since.
 */
final class RestartNote {

    private int loadedChangeCount = -1;

    /**
     * The note label: the marker sign followed by the text.
     */
    @NotNull
    Control create(@NotNull String marker, @NotNull String text, @NotNull Composite parent) {
        final Label label = new Label(parent, SWT.WRAP);
        label.setText(text.startsWith(marker) ? text : marker + " " + text);
        return label;
    }

    void applyLayout(@NotNull TabOrderGroup focusGroup) {
        // The note takes no input, so nothing joins the focus order.
    }

    void load(@NotNull AppOptions options) {
        loadedChangeCount = options.getChangeCount();
    }

    boolean isChanged(@NotNull AppOptions options) {
        return options.getChangeCount() != loadedChangeCount;
    }
}

/*
 * Creates plain SWT labels with a given text under a parent; createLabel only forwards to create.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * Creates the text labels of forms.
 */
public final class LabelFactory {

    private LabelFactory() {
    }

    @NotNull
    public static Label create(@NotNull String text, @NotNull Composite parent) {
        // SWT.NONE gives a label with no wrap or border style, and the caller sets any layout
        // data.
        final Label label = new Label(parent, SWT.NONE);
        label.setText(text);
        return label;
    }

    @NotNull
    public static Label createLabel(@NotNull String text, @NotNull Composite parent) {
        return create(text, parent);
    }
}

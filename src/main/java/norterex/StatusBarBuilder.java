package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lays out a status bar from left to right: text fields take the free width, labels and the
 * progress monitor their preferred width, each separated by a vertical line.
 */
public final class StatusBarBuilder {
    private final Composite composite;
    private final GridLayout layout;

    public StatusBarBuilder(@NotNull Composite parent) {
        composite = new Composite(parent, SWT.NONE);
        layout = new GridLayout(0, false);
        layout.marginHeight = 1;
        layout.marginWidth = 2;
        composite.setLayout(layout);
    }

    @NotNull
    public StatusTextField addTextField(@NotNull TextFieldStyle style) {
        addSeparator();
        StatusTextField field = new StatusTextField(composite, style);
        place(field.getControl(), true);
        return field;
    }

    @NotNull
    public StatusLabel addLabel(@NotNull String sampleText, @Nullable String toolTip) {
        addSeparator();
        StatusLabel label = new StatusLabel(composite, sampleText, toolTip);
        place(label.getControl(), false);
        // The label keeps the width of its sample text, but starts empty.
        GridData data = (GridData) label.getControl().getLayoutData();
        data.widthHint = label.getControl().computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
        label.setText("");
        return label;
    }

    /**
     * The monitor must have been created on getComposite().
     */
    public void addProgressMonitor(@NotNull TaskbarProgressMonitor monitor) {
        addSeparator();
        place(monitor.getControl(), false);
    }

    @NotNull
    public Composite getComposite() {
        return composite;
    }

    @NotNull
    public Control getControl() {
        return composite;
    }

    private void addSeparator() {
        if (layout.numColumns == 0) {
            return;
        }
        Label separator = new Label(composite, SWT.SEPARATOR | SWT.VERTICAL);
        place(separator, false);
        GridData data = (GridData) separator.getLayoutData();
        data.verticalAlignment = SWT.FILL;
    }

    private void place(@NotNull Control control, boolean grab) {
        layout.numColumns++;
        control.setLayoutData(new GridData(grab ? SWT.FILL : SWT.BEGINNING, SWT.CENTER, grab, false));
    }
}

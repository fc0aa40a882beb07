package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds a panel of a text table above a progress bar; the progress monitor placed on the panel
 * is reset when the panel goes away.
 */
public final class ControlFactory {

    private final Composite composite;
    @Nullable
    private TaskbarProgressMonitor progressMonitor;

    public ControlFactory(@NotNull Composite parent) {
        this.composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        this.composite.setLayout(layout);
        this.composite.addListener(SWT.Dispose, e -> {
            if (progressMonitor != null && !progressMonitor.isDisposed()) {
                progressMonitor.reset();
            }
        });
    }

    @NotNull
    public TextSink createTextSink(@NotNull ColumnSpec column) {
        TextSink sink = new TextSink(composite, column);
        sink.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        return sink;
    }

    /**
     * The panel the progress monitor is created on.
     */
    @NotNull
    public Composite getComposite() {
        return composite;
    }

    public void setProgressMonitor(@NotNull TaskbarProgressMonitor progressMonitor) {
        this.progressMonitor = progressMonitor;
        progressMonitor.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    @NotNull
    public Control getControl() {
        return composite;
    }
}

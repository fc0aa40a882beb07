package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A composite that shows one of its children at a time, like the cards of a stack.
 */
public class ContainerPanel extends Composite {

    private final StackLayout layout = new StackLayout();

    public ContainerPanel(@NotNull Composite parent) {
        super(parent, SWT.NONE);
        setLayout(layout);
    }

    /** Shows the child and hides the others. */
    public void show(@Nullable Control control) {
        layout.topControl = control;
        layout(true);
    }

    public void showPage(@Nullable Control control) {
        show(control);
    }

    public void showControl(@Nullable Control control) {
        show(control);
    }

    public void setTopControl(@Nullable Control control) {
        show(control);
    }

    public void setControl(@Nullable Control control) {
        show(control);
    }

    @Nullable
    public Control getCurrent() {
        return layout.topControl;
    }

    @Nullable
    public Control getCurrentControl() {
        return getCurrent();
    }

    @Override
    protected void checkSubclass() {
        // a plain composite with its own layout
    }
}

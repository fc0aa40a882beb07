package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Plain composites for dialog content.
 */
public final class SwtComposites {

    private SwtComposites() {
    }

    /** A composite without margins whose layout its builder sets up. */
    @NotNull
    public static Composite createLayoutComposite(@NotNull Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        return composite;
    }
}

package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Sizes of top-level shells.
 */
public final class ShellSizes {
    private ShellSizes() {
    }

    /**
     * The size the shell's layout asks for.
     */
    @NotNull
    public static Point computePreferredSize(@NotNull Shell shell) {
        return shell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
    }
}

package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Keeps the open top-level shells ordered by their last activation, the most recent first.
 */
public final class ShellRegistry {
    private static final List<Shell> shells = new ArrayList<>();

    private ShellRegistry() {
    }

    public static void shellActivated(@NotNull Shell shell) {
        ResourceManager.checkSwtThread();
        shells.remove(shell);
        shells.add(0, shell);
    }

    public static void shellDisposed(@NotNull Shell shell) {
        ResourceManager.checkSwtThread();
        shells.remove(shell);
    }
}

package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * The tool windows of the application that are not disposed yet, in the order they were created.
 * Every {@link ToolView} adds itself when it is built; a window drops out once its shell is
 * disposed.
 */
public final class WindowRegistry implements WindowManager {

    private static final WindowRegistry INSTANCE = new WindowRegistry();

    private final Set<ToolView> views = new LinkedHashSet<>();

    private WindowRegistry() {
    }

    @NotNull
    public static WindowRegistry getInstance() {
        return INSTANCE;
    }

    synchronized void add(@NotNull ToolView view) {
        views.add(view);
    }

    /** A copy of the windows that are still open, so callers may open or close windows meanwhile. */
    @NotNull
    public synchronized Collection<ToolView> getViews() {
        for (Iterator<ToolView> it = views.iterator(); it.hasNext(); ) {
            // A window whose base builds the shell later has none yet and counts as open.
            final Shell shell = it.next().getShell();
            if (shell != null && shell.isDisposed()) {
                it.remove();
            }
        }
        return new ArrayList<>(views);
    }

    @Override
    public boolean isAnyOpen() {
        return !getViews().isEmpty();
    }
}

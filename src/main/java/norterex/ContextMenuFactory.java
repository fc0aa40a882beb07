package norterex;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Builds a context menu for a shell.
 */
@FunctionalInterface
public interface ContextMenuFactory {
    @NotNull
    Menu create(@NotNull Shell shell);
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A command of a context menu, run with the dialog parent of the window it was opened in.
 */
@FunctionalInterface
public interface ContextCommand {

    void run(@NotNull DialogParent parent);
}

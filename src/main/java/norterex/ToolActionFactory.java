/*
 * Creates a tool action for an open spec, or returns null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ToolActionFactory {

    @Nullable
    ToolAction createToolAction(@NotNull FileOpenSpec spec);
}

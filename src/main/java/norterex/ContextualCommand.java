package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A command that wants to act on the view once the refresh after it is done.
 */
public interface ContextualCommand {

    /**
     * What to run after the refresh, for the view's current selection; null for nothing.
     */
    @Nullable
    RefreshOperation createOperation(@NotNull SetDescriptor context);
}

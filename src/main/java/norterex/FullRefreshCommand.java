package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A command that changes nothing itself: it only makes the views refresh everything, in the
 * background.
 */
public final class FullRefreshCommand implements Command {

    @NotNull
    @Override
    public Set getCommandNames() {
        return Collections.singleton("refresh");
    }

    @Nullable
    @Override
    public Result execute(@NotNull Object context, @NotNull Output output, @NotNull OperationChangeListener changeListener,
                          @NotNull ProgressDisplay commitOptions, @NotNull ProgressMonitor progressMonitor) {
        return null;
    }
}

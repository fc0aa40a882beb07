package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the output of a refresh; null when there is nowhere to show it, and the refresh is
 * skipped then.
 */
public interface OutputSinkFactory {

    @Nullable
    OutputSink create(@NotNull RefreshOptions options);
}

package norterex;

import com.miratra.q.io.IoRunnable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What loading a cache file gave: a description for the log, whether the cache must be reset,
 * and work to run once loading finished (e.g. rewriting the file in the current format).
 */
public final class CacheLoadResult {

    @NotNull
    private final String description;
    private final boolean reset;
    @Nullable
    private final IoRunnable finisher;

    public CacheLoadResult(@NotNull String description, boolean reset, @Nullable IoRunnable finisher) {
        this.description = description;
        this.reset = reset;
        this.finisher = finisher;
    }

    @NotNull
    public String getDescription() {
        return description;
    }

    public boolean isReset() {
        return reset;
    }

    @Nullable
    public IoRunnable getFinisher() {
        return finisher;
    }
}

package norterex;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commit source of each open repository, by its Git directory.
 */
public final class CommitSources {
    private static final CommitSources INSTANCE = new CommitSources();

    private final Map<Path, CommitSource> sources = new HashMap<>();

    private CommitSources() {
    }

    @NotNull
    public static CommitSources getInstance() {
        return INSTANCE;
    }

    /** The source registered for the Git directory, null when there is none. */
    @Nullable
    public synchronized CommitSource get(@NotNull Path gitDir) {
        return sources.get(gitDir.toAbsolutePath().normalize());
    }

    public synchronized void register(@NotNull Path gitDir, @NotNull CommitSource source) {
        sources.put(gitDir.toAbsolutePath().normalize(), source);
    }
}

package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Subversion command line client, run through the given executor.
 */
public final class SvnExecutable {
    @Nullable
    private final Path executablePath;
    private final Repository4 executor;

    public SvnExecutable(@Nullable Path executablePath, @NotNull Repository4 executor) {
        this.executablePath = executablePath;
        this.executor = executor;
    }

    /** Null for the "svn" found on the path. */
    @Nullable
    public Path getExecutablePath() {
        return executablePath;
    }

    @NotNull
    public Repository4 getExecutor() {
        return executor;
    }
}

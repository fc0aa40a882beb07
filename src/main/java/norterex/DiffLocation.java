package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file location in a diff: the file's path in a repository, the side and source it was taken
 * from, and, for a line, which line of which side.
 */
public final class DiffLocation {
    @NotNull
    private final Repository7 repository;
    @Nullable
    private final RepoPath path;
    @NotNull
    private final LocationKind kind;
    @NotNull
    private final LogSource source;
    @NotNull
    private final LogSource fallbackSource;
    @Nullable
    private final RepoPath fallbackPath;
    private final int line;
    private final boolean oldSide;

    public DiffLocation(@NotNull Repository7 repository, @Nullable RepoPath path, @NotNull LocationKind kind,
                        @NotNull LogSource source, @NotNull LogSource fallbackSource, @Nullable RepoPath fallbackPath,
                        int line, boolean oldSide) {
        this.repository = repository;
        this.path = path;
        this.kind = kind;
        this.source = source;
        this.fallbackSource = fallbackSource;
        this.fallbackPath = fallbackPath;
        this.line = line;
        this.oldSide = oldSide;
    }

    /**
     * Whether the file belongs to the index or the working tree side of a mixed files view.
     */
    @NotNull
    public static Kind kindOf(@NotNull LogFile file, @NotNull Kind mode) {
        if (mode != Kind.mixed) {
            return mode;
        }
        return file.isStaged() ? Kind.index : Kind.wt;
    }

    @NotNull
    public static Kind locationOf(@NotNull LogFile file, @NotNull Kind mode) {
        return kindOf(file, mode);
    }

    @NotNull
    public Repository7 getRepository() {
        return repository;
    }

    @Nullable
    public RepoPath getPath() {
        return path;
    }

    @NotNull
    public LocationKind getKind() {
        return kind;
    }

    @NotNull
    public LogSource getSource() {
        return source;
    }

    @NotNull
    public LogSource getFallbackSource() {
        return fallbackSource;
    }

    @Nullable
    public RepoPath getFallbackPath() {
        return fallbackPath;
    }

    /**
     * The line (0-based) of the location; -1 for the whole file.
     */
    public int getLine() {
        return line;
    }

    public boolean isOldSide() {
        return oldSide;
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A repository path could not be turned into a file system path.
 */
public class PathException extends OperationFailedException {

    @NotNull
    private final RepoPath path;

    public PathException(@NotNull RepoPath path, @Nullable Throwable cause) {
        super("The path '" + path + "' cannot be resolved" + (cause != null && cause.getMessage() != null ? ": " + cause.getMessage() : "."), cause);
        this.path = path;
    }

    @NotNull
    public RepoPath getPath() {
        return path;
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A failure of a git-svn operation (fetch, push, remote configuration).
 */
public class GitSvnException extends CommitWalkException {

    public GitSvnException(@Nullable String message) {
        super(message);
    }

    public GitSvnException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }

    /** Hands a GitSvnException on as it is; any other failure becomes its cause. */
    @NotNull
    public static GitSvnException wrap(@NotNull Throwable cause) {
        if (cause instanceof GitSvnException) {
            return (GitSvnException) cause;
        }
        return new GitSvnException(cause.getMessage(), cause);
    }
}

package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNCancelException;
import org.tmatesoft.svn.core.SVNException;

/**
 * A failure while walking or rewriting commits of a Git/SVN repository. Unchecked: it passes
 * through the many @SneakyThrows methods, and their callers catch it where they handle it.
 */
public class CommitWalkException extends RuntimeException {

    public CommitWalkException(@Nullable String message) {
        super(message);
    }

    public CommitWalkException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }

    /** Hands a CommitWalkException on as it is; any other failure becomes its cause. */
    @NotNull
    public static CommitWalkException wrap(@NotNull Throwable cause) {
        if (cause instanceof CommitWalkException) {
            return (CommitWalkException) cause;
        }
        if (cause instanceof SVNCancelException) {
            return new CancelledCommitWalk();
        }
        return new CommitWalkException(cause.getMessage(), cause);
    }

    @NotNull
    public static CommitWalkException from(@NotNull SVNException cause) {
        return wrap(cause);
    }

    @NotNull
    public static CommitWalkException fromIOException(@NotNull IOException cause) {
        return wrap(cause);
    }
}

package norterex;

import java.util.function.LongConsumer;

import com.miratra.git.core.executable.CgGitExecutable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The SVN session of a Git-SVN repository: its clone state and the fetch of further revisions.
 */
public interface SvnSupport {

    /**
     * Whether SVN repositories can be used with the Git executable.
     */
    static boolean isAvailable(@NotNull CgGitExecutable executable) {
        return executable.isAvailable();
    }

    /**
     * The stage of a detached clone, null when the repository was not cloned that way.
     */
    @Nullable
    DetachedState getDetachedState() throws OperationFailedException;

    /**
     * Fetches the remaining revisions, reporting revision progress, status texts and received
     * bytes, until done or cancelled.
     */
    void fetch(@NotNull CommandListener listener, @NotNull ProgressListener progress, @NotNull ProgressDisplay messages,
               @NotNull ProgressMonitor cancellation, @NotNull LongConsumer bytesReceived) throws OperationFailedException;
}

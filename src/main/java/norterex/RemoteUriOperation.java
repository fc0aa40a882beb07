/*
 * Base for background tasks on one remote URI that is fixed at construction; subclasses supply
 * execute, and run calls it with that URI.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A command on a remote repository given by its URI, run as a background task.
 */
public abstract class RemoteUriOperation implements ExecuteCallback<Object> {

    @NotNull
    private final RemoteUri remoteUri;

    protected RemoteUriOperation(@NotNull RemoteUri remoteUri) {
        this.remoteUri = remoteUri;
    }

    @NotNull
    public final RemoteUri getRemoteUri() {
        return remoteUri;
    }

    @Nullable
    @Override
    public final Result run(@NotNull Object factory, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor,
                            @NotNull DialogParent parent) throws OperationFailedException {
        // Only the progress display and monitor are passed on; the task reports a null result, and
        // an OperationFailedException from execute propagates.
        execute(remoteUri, options, monitor);
        return null;
    }

    protected abstract void execute(RemoteUri uri, ProgressDisplay options, ProgressMonitor monitor) throws OperationFailedException;
}

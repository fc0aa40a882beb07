package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A command that changes the working tree and is run while the submodules are kept in step with
 * it.
 */
public abstract class SubmoduleJob {

    /** Whether the submodules are updated after the command, and also after it failed. */
    protected boolean fallback = true;

    /**
     * Runs the command; true when the submodules have to be updated afterwards.
     */
    public abstract boolean perform(@NotNull RepositoryClientEnvironment env, @NotNull Output output,
                                    @NotNull OperationChangeListener listener, @NotNull ProgressDisplay options,
                                    @NotNull ProgressMonitor monitor) throws OperationFailedException;
}

package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commands of a repository that talk to a remote.
 */
public interface RemoteOperations {

    /**
     * Pushes to the named remote: the given revision as the given kind of ref, or with both null
     * what is configured to be pushed by default.
     */
    void push(@NotNull String remoteName, boolean force, @Nullable GitRevision revision, @Nullable TargetKind kind,
              @NotNull CommandListener listener, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException;

    /**
     * Removes the named reference, which was deleted locally, from the named remote.
     */
    void deleteRemoteRef(@NotNull String remoteName, boolean force, @NotNull GitRevision ref, @NotNull ReferenceType type,
                         @NotNull CommandListener listener, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException;
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Fetches a remote again, so its remote branches show what it holds now.
 */
final class RemoteRefresher {

    @NotNull
    private final RepositoryClientEnvironment environment;

    RemoteRefresher(@NotNull RepositoryClientEnvironment environment) {
        this.environment = environment;
    }

    /**
     * Fetches the remote's branches with its configured ref specs, pruning branches it no longer
     * has.
     */
    public void refresh(@NotNull NameSource remote, @NotNull CommandListener listener) throws OperationFailedException {
        environment.newFetchCommand().fetchRemote(remote, null, true, false, false, 0, listener, ProgressDisplay.NONE);
    }
}

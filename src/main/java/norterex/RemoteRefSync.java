package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * After a fetch, drops the remote-tracking branches of a remote whose branches no longer exist
 * there, and tells the listener that the repository's refs changed.
 */
final class RemoteRefSync extends RepositoryGitCommand {

    private RemoteRefSync(@NotNull RepositoryClientEnvironment environment) {
        super(environment.getRepository(), environment);
    }

    static void sync(@NotNull ExcludedRef remote, @NotNull RootedRepository repository, @NotNull OperationChangeListener listener,
                     @NotNull RepositoryClientEnvironment environment, @NotNull CommandListener commandListener) throws OperationFailedException {
        final List args = new ArrayList();
        args.add("prune");
        args.add(remote.getName());
        new RemoteRefSync(environment).runCommand("remote", args, commandListener);
        listener.notifyChanged(new DataSourceImpl(repository, RepoPath.ROOT), ChangeKind.REFRESH, true);
    }
}

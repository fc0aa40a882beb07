package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An operation on a submodule of a repository window: it runs in the submodule's client
 * environment; for a remote submodule it is then handed on, e.g. to be cloned.
 */
public abstract class SubmoduleActionBase implements Operation<ClientEnvironmentFactory> {

    @NotNull
    private final DataSource submodule;
    private final boolean remote;

    /**
     * @param submodule the submodule, as a path of its repository
     * @param remote    whether the submodule still has to be brought in from its remote
     */
    protected SubmoduleActionBase(@NotNull DataSource submodule, boolean remote, @NotNull RepoContext context, @NotNull ActionHost host) {
        this.submodule = submodule;
        this.remote = remote;
    }

    /** The work on the submodule at the path, in the client environment of its repository. */
    protected abstract void execute(RepoPath path, RepositoryClientEnvironment client, Output output, ProgressDisplay options,
                                    ProgressMonitor monitor) throws OperationFailedException;

    /** Hands on a submodule that was newly set up from its remote. */
    protected abstract void executeOn(DataSource newSubmodule) throws PathException;

    @NotNull
    @Override
    public Set getRepositoryNames() {
        return Collections.singleton(submodule.getRepository().getPath());
    }

    @Nullable
    @Override
    public Result execute(@NotNull ClientEnvironmentFactory factory, @NotNull Output output, @NotNull OperationChangeListener listener,
                          @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException {
        boolean success = false;
        try (RepositoryClientEnvironment client = factory.createClientEnvironment(submodule.getRepository())) {
            execute(submodule.getPath(), client, output, options, monitor);
            success = true;
        } finally {
            listener.notifyChanged(submodule, ChangeKind.ALL, success);
        }
        if (remote) {
            executeOn(submodule);
        }
        return null;
    }
}

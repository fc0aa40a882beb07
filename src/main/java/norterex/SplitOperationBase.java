package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An operation that splits or modifies a commit of one repository; it runs in a client
 * environment opened for the repository and closed afterwards.
 */
public abstract class SplitOperationBase implements Operation<ClientEnvironmentFactory> {
    @NotNull
    protected final FileNode node;

    protected SplitOperationBase(@NotNull FileNode node) {
        this.node = node;
    }

    @Override
    @NotNull
    public final Set getRepositoryNames() {
        return Collections.singleton(node.getPath());
    }

    @Override
    @Nullable
    public final Result execute(@NotNull ClientEnvironmentFactory factory, @NotNull Output output, @NotNull OperationChangeListener listener,
                                @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException {
        try (RepositoryClientEnvironment environment = factory.createClientEnvironment(node)) {
            return modifySplit(new DataSourceImpl(node, RepoPath.ROOT), environment, output, listener, options, monitor);
        }
    }

    /**
     * Runs the operation for the repository root.
     *
     * @return the result to run afterwards on the UI thread, or null
     */
    @Nullable
    protected abstract Result modifySplit(@NotNull DataSource source, @NotNull RepositoryClientEnvironment environment, @NotNull Output output,
                                          @NotNull OperationChangeListener listener, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException;
}

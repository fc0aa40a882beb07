package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An operation on selected paths of one repository. It is applied inside a client environment
 * opened for the repository, with the selected paths resolved to repository paths.
 */
public abstract class BaseRepoOperation implements Operation<ClientEnvironmentFactory> {

    @NotNull
    private final List paths;

    protected BaseRepoOperation(@NotNull Collection paths) {
        this.paths = Collections.unmodifiableList(new ArrayList(paths));
    }

    /**
     * The selected items the operation was created for.
     */
    @NotNull
    public List getPaths() {
        return paths;
    }

    /**
     * The repository (its path) of the selected items; each item must be a DataSource.
     */
    @NotNull
    @Override
    public Set getRepositoryNames() {
        final Set names = new HashSet();
        for (Object item : paths) {
            // named by its path, as the window's queue records repositories
            names.add(((DataSource) item).getRepository().getPath());
        }
        return names;
    }

    /**
     * Opens the client environment of the repository and applies the operation to the selected
     * paths, in path order; refreshes of paths are told to the listener as changes.
     */
    @Nullable
    @Override
    public Result execute(@NotNull ClientEnvironmentFactory factory, @NotNull Output output, @NotNull OperationChangeListener listener,
                          @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException {
        if (paths.isEmpty()) {
            return null;
        }
        final RootedRepository repository = ((DataSource) paths.get(0)).getRepository();
        final List<RepoPath> repoPaths = new ArrayList<>();
        for (Object item : paths) {
            repoPaths.add(((DataSource) item).getPath());
        }
        final PathRefreshListener refreshListener = new PathRefreshListener() {
            @Override
            public void notifyChanged(@NotNull DataSource changed, @NotNull ChangeKind kind, boolean success) {
                listener.notifyChanged(changed, kind, success);
            }

            @Override
            public void refreshPath(RepoPath path, ChangeKind kind, boolean recursive) {
                listener.notifyChanged(new DataSourceImpl(repository, path), kind, recursive);
            }

            @Override
            public void refreshPaths(Collection<RepoPath> changedPaths, ChangeKind kind, boolean recursive) {
                for (RepoPath path : changedPaths) {
                    refreshPath(path, kind, recursive);
                }
            }
        };
        try (RepositoryClientEnvironment environment = factory.createClientEnvironment(repository)) {
            return apply(PathOrder.sorted(repoPaths), environment, output, refreshListener, options, monitor);
        }
    }

    /**
     * Applies the operation to the paths.
     *
     * @return the result to run afterwards, or null
     */
    @Nullable
    protected abstract Result apply(List<RepoPath> paths, RepositoryClientEnvironment environment, Output output, PathRefreshListener listener,
                                    ProgressDisplay options, ProgressMonitor monitor) throws OperationFailedException;
}

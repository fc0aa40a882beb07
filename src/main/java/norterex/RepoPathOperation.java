package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An operation on one selected path of a repository, run in the repository's client environment.
 */
public abstract class RepoPathOperation extends BaseRepoOperation {

    protected static final JdkLogger LOG = LoggerFactory.getLogger("norterex.submodule");

    protected RepoPathOperation(@NotNull DataSource path) {
        super(Collections.singletonList(path));
    }

    /** The work on the path, in the client environment of its repository. */
    protected abstract void execute(RepoPath path, RepositoryClientEnvironment client, Output output, PathRefreshListener listener,
                                    ProgressDisplay options, ProgressMonitor monitor) throws OperationFailedException;

    @Nullable
    @Override
    protected Result apply(List<RepoPath> paths, RepositoryClientEnvironment environment, Output output, PathRefreshListener listener,
                           ProgressDisplay options, ProgressMonitor monitor) throws OperationFailedException {
        for (RepoPath path : paths) {
            execute(path, environment, output, listener, options, monitor);
        }
        return null;
    }
}

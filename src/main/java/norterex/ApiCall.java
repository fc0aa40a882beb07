package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * One call against a hosting provider's API (comment, task, pull request), run for a remote
 * repository in a client environment.
 */
public interface ApiCall {
    JdkLogger LOG = LoggerFactory.getLogger("norterex.hosting.api");

    void run(@NotNull GraphProvider graph, @NotNull RemoteRepo repository,
             @NotNull RepositoryClientEnvironment environment, @NotNull Output output,
             @NotNull OperationChangeListener changeListener, @NotNull RefreshListener refreshListener,
             @NotNull ProgressDisplay commitOptions, @NotNull ProgressMonitor progressMonitor,
             @NotNull DialogParent dialogParent) throws IOException, OperationFailedException;
}

package norterex;

import java.io.IOException;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Runs one hosting API call for each of the given remote repositories, then refreshes them.
 */
public final class ApiCallbackWrapper extends AbstractRefreshJob {
    @NotNull
    private final ApiCall call;

    public ApiCallbackWrapper(@NotNull GraphProvider graph, @NotNull Collection repositories, @NotNull CommentMode commentMode,
                              @NotNull DialogParent dialogParent, @NotNull ApiCall call) {
        super(graph, repositories, commentMode, dialogParent);
        this.call = call;
    }

    public ApiCallbackWrapper(@NotNull GraphProvider graph, @NotNull RemoteRepo repository, @NotNull ApiCall call,
                              @NotNull CommentMode commentMode, @NotNull DialogParent dialogParent) {
        super(graph, repository, commentMode, dialogParent);
        this.call = call;
    }

    @Override
    protected void refreshItem(@NotNull GraphProvider graph, @NotNull RemoteRepo repository,
                               @NotNull RepositoryClientEnvironment environment, @NotNull Output output,
                               @NotNull OperationChangeListener changeListener, @NotNull RefreshListener refreshListener,
                               @NotNull ProgressDisplay commitOptions, @NotNull ProgressMonitor progressMonitor,
                               @NotNull DialogParent dialogParent) throws IOException, OperationFailedException {
        call.run(graph, repository, environment, output, changeListener, refreshListener, commitOptions, progressMonitor, dialogParent);
    }
}

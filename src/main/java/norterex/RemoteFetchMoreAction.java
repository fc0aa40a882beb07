package norterex;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * Fetch More: fetches further history of a shallow repository.
 */
public final class RemoteFetchMoreAction extends AbstractRepoAction {
    public RemoteFetchMoreAction(@NotNull RepoView view) {
        super(view);
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        return context.getFileNode() != null;
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        if (node == null) {
            return;
        }
        ActionWrapper.schedule(view, node, "Fetch More", ChangeKind.ALL, (environment, listener, options) -> {
            ActionWrapper.runGit(environment, listener, "fetch", Arrays.asList("--deepen=" + DEPTH));
        });
    }

    /** The number of further commits fetched for each branch. */
    private static final int DEPTH = 1000;
}

package norterex;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * Fetch More: fetches further history of a shallow repository from the selected remote.
 */
public final class RemoteFetchMoreAction extends AbstractRepoAction {
    public RemoteFetchMoreAction(@NotNull RepoView view) {
        super(view);
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        return RemoteSupport.selectName(context) != null;
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        final String remote = RemoteSupport.selectName(context);
        if (node == null || remote == null) {
            return;
        }
        ActionWrapper.schedule(view, node, RemoteTexts.getFetchMoreName(), ChangeKind.ALL, (environment, listener, options) -> {
            ActionWrapper.runGit(environment, listener, "fetch", Arrays.asList("--deepen=" + DEPTH, remote));
        });
    }

    /** The number of further commits fetched for each branch. */
    private static final int DEPTH = 1000;
}

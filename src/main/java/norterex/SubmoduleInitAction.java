package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Initialize Submodules: registers the submodules of the repository and checks them out.
 */
public final class SubmoduleInitAction extends AbstractRepoAction {
    private final LabelResolver labels;
    private final DetachedFetchTracker fetchTracker;

    public SubmoduleInitAction(@NotNull RepoView view, @NotNull LabelResolver labels, @NotNull DetachedFetchTracker fetchTracker) {
        super(view);
        this.labels = labels;
        this.fetchTracker = fetchTracker;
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
        ActionWrapper.schedule(view, node, "Initialize Submodules", ChangeKind.ALL, (environment, listener, options) -> {
            final List<String> args = new ArrayList<>();
            args.add("update");
            args.add("--init");
            args.add("--recursive");
            ActionWrapper.runGit(environment, listener, "submodule", args);
        });
    }
}

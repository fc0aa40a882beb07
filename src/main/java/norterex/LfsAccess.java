package norterex;

import com.miratra.norterex.ContextDelegate;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finishes Git-Flow branches of a window's repositories.
 */
public final class LfsAccess {
    @Nullable
    private final ContextDelegate delegate;
    @NotNull
    private final RepoView view;

    public LfsAccess(@Nullable ContextDelegate delegate, @NotNull RepoView view) {
        this.delegate = delegate;
        this.view = view;
    }

    /**
     * The name of the current branch without the Git-Flow prefix, null when it has not the prefix.
     */
    @Nullable
    static String branchName(@NotNull FileNode node, @NotNull String prefix) {
        final GitRef branch = node.getCurrentBranch();
        if (branch == null || prefix.isEmpty()) {
            return null;
        }
        final String name = branch.getShortName();
        return name.startsWith(prefix) && name.length() > prefix.length() ? name.substring(prefix.length()) : null;
    }

    /**
     * Finishes the Git-Flow branch (see GitFlowContext); a release or hotfix is tagged with its name, a feature is rebased when asked.
     */
    public void finish(@NotNull FileNode node, @NotNull String kind, @NotNull String name, boolean rebase) {
        ActionWrapper.schedule(view, node, "Finish " + kind, ChangeKind.ALL, (environment, listener, options) ->
                GitFlowContext.run(environment, listener, node.getBranchState(), kind, "finish", name, null, rebase));
    }
}

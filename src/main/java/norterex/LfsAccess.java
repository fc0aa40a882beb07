package norterex;

import java.util.ArrayList;
import java.util.List;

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
        final RefName3 branch = node.getCurrentBranch();
        if (branch == null || prefix.isEmpty()) {
            return null;
        }
        final String name = branch.getShortName();
        return name.startsWith(prefix) && name.length() > prefix.length() ? name.substring(prefix.length()) : null;
    }

    /**
     * Runs "git flow kind finish"; a release or hotfix is tagged with its name.
     */
    public void finish(@NotNull FileNode node, @NotNull String kind, @NotNull String name, boolean rebase, boolean tag) {
        final List<String> args = new ArrayList<>();
        args.add("finish");
        if (rebase) {
            args.add("-r");
        }
        if (tag) {
            args.add("-m");
            args.add(name);
        }
        args.add(name);
        ActionWrapper.schedule(view, node, "Finish " + kind, ChangeKind.ALL, (environment, listener, options) ->
                environment.newGitFlowCommands().runFlow(kind, args, listener));
    }
}

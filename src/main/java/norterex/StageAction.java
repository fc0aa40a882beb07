/*
 * Enabled when a repository node and selected files exist; perform schedules a git add of the
 * selected paths through ActionWrapper.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Stage: adds the selected files, new, changed or removed, to the index.
 */
public final class StageAction extends AbstractRepoAction {
    public StageAction(@NotNull RepoView view) {
        super(view);
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        return node != null && context.getFileSelection().hasFiles();
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        if (node == null) {
            return;
        }
        // The paths are read before scheduling, so the run uses the selection as it was at that
        // point.
        final List<String> paths = ActionWrapper.selectedPaths(context);
        ActionWrapper.schedule(view, node, "Stage", ChangeKind.FILES, (environment, listener, options) -> {
            final List<String> args = new ArrayList<>();
            // -A records new and removed files too, and -- keeps paths that start with a dash from
            // being read as options.
            args.add("-A");
            args.add("--");
            args.addAll(paths);
            ActionWrapper.runGit(environment, listener, "add", args);
        });
    }
}

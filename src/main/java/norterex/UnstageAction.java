/*
 * Enables unstaging when a file node exists and files are selected. On perform it reads the
 * selected paths and schedules a background git reset of only those paths through ActionWrapper,
 * reporting the change as a files change.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Unstage: resets the index entries of the selected files to HEAD; the working tree stays.
 */
public final class UnstageAction extends AbstractRepoAction {
    public UnstageAction(@NotNull RepoView view) {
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
        // Paths are read before scheduling, and the lambda below captures them.
        final List<String> paths = ActionWrapper.selectedPaths(context);
        ActionWrapper.schedule(view, node, "Unstage", ChangeKind.FILES, (environment, listener, options) -> {
            // Builds "git reset -q HEAD -- <paths>". Here -q quiets output, and -- makes git read
            // every following argument as a path, even one that starts with a dash.
            final List<String> args = new ArrayList<>();
            args.add("-q");
            args.add("HEAD");
            args.add("--");
            args.addAll(paths);
            ActionWrapper.runGit(environment, listener, "reset", args);
        });
    }
}

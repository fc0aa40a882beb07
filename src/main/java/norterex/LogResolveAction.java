package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Resolve of a log window: marks the selected conflicting files as resolved, i.e. stages their
 * current working tree content, after the user confirmed it.
 */
final class LogResolveAction extends AbstractRepoAction {
    private static final String TITLE = "Resolve";

    LogResolveAction(@NotNull RepoView view) {
        super(view);
        setText(TITLE + "...");
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        return context.getFileNode() != null && !conflictingPaths(context).isEmpty();
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        if (node == null) {
            return;
        }
        final List<String> paths = conflictingPaths(context);
        if (paths.isEmpty() || !checkPreconditions(node, TITLE, view.getDialogParent())) {
            return;
        }
        new ConfirmDialog("sgLogResolveConfirm", TITLE, "Do you want to mark the selected files as resolved?",
                "Their current content in the working tree is staged as the result of the merge.", TITLE, false, view.getDialogParent())
                .open(option -> {
                    if (option != ConfirmDialog.OK) {
                        return;
                    }
                    ActionWrapper.schedule(view, node, TITLE, ChangeKind.FILES, resolve(paths));
                });
    }

    /** The job's step: the files' working tree content is staged as the merge result. */
    @NotNull
    static ActionWrapper.GitStep resolve(@NotNull List<String> paths) {
        final List<String> args = new ArrayList<>();
        args.add("--");
        args.addAll(paths);
        return (environment, listener, options) -> ActionWrapper.runGit(environment, listener, "add", args);
    }

    /** The repository paths of the selected files that are in conflict. */
    @NotNull
    private static List<String> conflictingPaths(@NotNull ActionContext context) {
        final List<String> paths = new ArrayList<>();
        for (CommitFileEntry entry : context.getFileSelection().getFiles()) {
            if (entry.getStatus() == FileStatus.CONFLICT) {
                paths.add(entry.getFile().getPath().getUnrootedPath());
            }
        }
        return paths;
    }
}

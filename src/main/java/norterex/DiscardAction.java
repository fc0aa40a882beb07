/*
 * Offers discarding as a repository action: it is enabled for a file node with selected files, and
 * perform asks for confirmation and, only on OK, schedules a job whose step checks the selected
 * paths out of HEAD.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Discard: throws away the local changes of the selected files, staged or not, after asking.
 */
public final class DiscardAction extends AbstractRepoAction {
    private final ComparisonController comparison;
    private final LabelResolver labels;

    public DiscardAction(@NotNull ComparisonController comparison, @NotNull LabelResolver labels, @NotNull RepoView view) {
        super(view);
        this.comparison = comparison;
        this.labels = labels;
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        // Both a file node and at least one selected file are needed; perform checks the node
        // again and returns without asking if it is gone.
        return node != null && context.getFileSelection().hasFiles();
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        if (node == null) {
            return;
        }
        // The paths are read before the dialog opens, and the callback uses that list rather than
        // the selection at confirmation time.
        final List<String> paths = ActionWrapper.selectedPaths(context);
        new ConfirmDialog("sgDiscardConfirm", "Discard", "Do you want to discard the changes of the selected files?",
                "The local changes of the files are lost; this can't be undone.", "Discard", true, view.getDialogParent())
                .open(option -> {
                    if (option == ConfirmDialog.OK) {
                        ActionWrapper.schedule(view, node, "Discard", ChangeKind.FILES, discard(paths));
                    }
                });
    }

    /** The job's step: the files get their content of HEAD back, in the index and the working tree. */
    @NotNull
    static ActionWrapper.GitStep discard(@NotNull List<String> paths) {
        return (environment, listener, options) -> {
            final List<String> args = new ArrayList<>();
            args.add("HEAD");
            // The separator makes git read every following argument as a path, so a file named
            // like a branch or option is still treated as a file.
            args.add("--");
            args.addAll(paths);
            ActionWrapper.runGit(environment, listener, "checkout", args);
        };
    }
}

package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Delete Branch: deletes the selected local branches, except the current one, after asking.
 */
public final class BranchDeleteAction extends AbstractRepoAction {
    private final BranchViewBase branchView;

    public BranchDeleteAction(@NotNull BranchViewBase branchView, @NotNull RepoView view) {
        super(view);
        this.branchView = branchView;
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        return !selectedBranches(context).isEmpty();
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        final List<String> branches = selectedBranches(context);
        if (node == null || branches.isEmpty()) {
            return;
        }
        new ConfirmDialog("sgBranchDeleteConfirm", "Delete Branch", "Do you want to delete " + String.join(", ", branches) + "?",
                "Branches that are not merged are deleted too; their commits are only kept by the reflog.", "Delete", true,
                view.getDialogParent())
                .open(option -> {
                    if (option == ConfirmDialog.OK) {
                        final List<String> args = new ArrayList<>();
                        args.add("-D");
                        args.addAll(branches);
                        ActionWrapper.schedule(view, node, "Delete Branch", ChangeKind.ALL, (environment, listener, options) ->
                                ActionWrapper.runGit(environment, listener, "branch", args));
                    }
                });
    }

    /**
     * The short names of the selected local branches, without the current branch.
     */
    @NotNull
    private static List<String> selectedBranches(@NotNull ActionContext context) {
        final List<String> names = new ArrayList<>();
        final FileNode node = context.getFileNode();
        final BranchSelection selection = context.getSelection(false);
        if (node == null || selection == null) {
            return names;
        }
        final RefName3 current = node.getCurrentBranch();
        for (RefName3 ref : selection.getSelectedRefs()) {
            if (ref.isBranch() && !ref.equals(current)) {
                names.add(ref.getShortName());
            }
        }
        return names;
    }
}

/*
 * Enabled only while the context has a file node. It asks for a depth in a text dialog that is
 * pre-filled with "100", and rejects anything that is not a positive integer with a warning. It
 * then schedules "git fetch --depth=N" for that node.
 */
package norterex;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * Set Depth: fetches the history of a shallow repository to the depth the user enters.
 */
public final class SetDepthAction extends AbstractRepoAction {
    public SetDepthAction(@NotNull RepoView view) {
        super(view);
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        return context.getFileNode() != null;
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        // This is the same check as isEnabled, made again before the node is used.
        if (node == null) {
            return;
        }
        final CommitEditor.TextDialog dialog = new CommitEditor.TextDialog("Set Depth", "Enter the number of commits to fetch for each branch.", "100", false, view.getDialogParent());
        dialog.open(option -> {
            if (option != AbstractDialog.OK) {
                return;
            }
            final String depth = dialog.getText().trim();
            // The input is trimmed first; the pattern allows no leading zero or sign, so "100"
            // passes while "0", "012" and "-5" are rejected.
            if (!depth.matches("[1-9][0-9]*")) {
                Dialogs.showWarning(null, "Set Depth", "The depth must be a positive number.", null, false, view.getDialogParent());
                return;
            }
            // The checked depth string is captured by the lambda and passed as the single fetch
            // argument, so an input of "50" gives "--depth=50".
            ActionWrapper.schedule(view, node, "Set Depth", ChangeKind.ALL, (environment, listener, options) ->
                    ActionWrapper.runGit(environment, listener, "fetch", Arrays.asList("--depth=" + depth)));
        });
    }
}

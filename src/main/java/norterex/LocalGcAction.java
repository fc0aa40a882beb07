/*
 * Offers repository clean-up for the selected file node: a confirm dialog asks first, and only its
 * OK result schedules a garbage collection through the action wrapper.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Clean Up Repository: runs the garbage collection of the repository after asking.
 */
public final class LocalGcAction extends AbstractRepoAction {
    public LocalGcAction(@NotNull RepoView view) {
        super(view);
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        return context.getFileNode() != null;
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        // Mirrors isEnabled, so a context without a file node does nothing.
        if (node == null) {
            return;
        }
        new ConfirmDialog("sgLocalGcConfirm", "Clean Up Repository", "Do you want to clean up the repository?",
                "Unreachable objects are pruned and the object database is packed. This may take a while.", "Clean Up", false, view.getDialogParent())
                .open(option -> {
                    // Any other dialog result drops the request; the node captured before the
                    // dialog decides which repository is cleaned.
                    if (option == ConfirmDialog.OK) {
                        ActionWrapper.schedule(view, node, "Garbage Collection", ChangeKind.ALL, (environment, listener, options) -> {
                                environment.newGarbageCollection().runGc(true, false, listener, options);
                            });
                    }
                });
    }
}

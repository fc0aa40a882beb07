package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Check Out of a repository tab: the commit to check out is chosen in the checkout dialog, which
 * also resolves the branch to check out; the checkout then runs on the tab's command queue.
 */
public final class CheckoutDialogAction extends AbstractRepoAction2 {

    public CheckoutDialogAction(@NotNull BranchPanelModel model, @NotNull RepoView repository) {
        super(model, repository);
        init();
    }

    @Override
    protected boolean accepts(@NotNull GenericNode node) {
        return ((BranchPanelModel) node).getSingleSelection() != null;
    }

    @Override
    protected void perform(@NotNull Object o) {
        final ModelNode root = Checks.requireNonNull(((BranchPanelModel) o).getSingleSelection());
        final RepoView view = this.repository;
        final DialogParent parent = view.getDialogParent();
        if (!AbstractRepoAction.checkPreconditions(root, CheckoutTexts.getCheckoutTitle(), parent)) {
            return;
        }

        final CheckoutDialog dialog = new CheckoutDialog(root, view.getChooserContext(), view.getFileTree(), parent);
        dialog.onConfirm(new Task() {
            @Override
            protected void run() {
                CheckoutTarget.createConsumer(root, view.getFileTree(), view.getStashes(), view, view.getActionSettings(), null, parent)
                        .accept(dialog.getSelectedHolder());
            }
        });
    }
}

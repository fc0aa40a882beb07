package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Check Out of a repository tab: the branch, remote branch or tag selected in the branches view
 * is checked out as the log window checks it out (the current branch's row has nothing to check
 * out, other rows of that view nothing); outside that view the commit to check out is chosen in
 * the checkout dialog, which also resolves the branch to check out. The checkout then runs on the tab's command queue.
 */
public final class CheckoutDialogAction extends AbstractBranchPanelAction {
    private final CheckoutCommands commands;

    public CheckoutDialogAction(@NotNull BranchPanelModel model, @NotNull RepoView repository) {
        super(model, repository);
        this.commands = new CheckoutCommands(repository.getActionSettings(), repository);
        init();
    }

    @Override
    protected boolean accepts(@NotNull GenericNode node) {
        final BranchPanelModel model = (BranchPanelModel) node;
        final Object row = model.getTreeState(true).getSelectedItem();
        return model.getSingleSelection() != null && (!model.isBranches() || LogCheckoutAction.selectedRef(row, model.getSingleSelection()) != null);
    }

    @Override
    protected void perform(@NotNull Object o) {
        final ModelNode root = Checks.requireNonNull(((BranchPanelModel) o).getSingleSelection());
        final RepoView view = this.repository;
        final DialogParent parent = view.getDialogParent();
        if (!AbstractRepoAction.checkPreconditions(root, CheckoutTexts.getCheckoutTitle(), parent)) {
            return;
        }
        final GitBranchNode ref = LogCheckoutAction.selectedRef(((BranchPanelModel) o).getTreeState(true).getSelectedItem(), root);
        if (ref != null) {
            LogCheckoutAction.checkOut(commands, ref, root, null);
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

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Revert... of the selected repository: opens the revert dialog on its commits; the chosen commit
 * is reverted by a {@link RevertTask}, run with the repository window's context.
 */
class RevertHost extends AbstractBranchPanelAction {

    @NotNull
    final RepoView options;
    private final JournalStore journal;
    private final LogChooserContext commits;

    RevertHost(@NotNull BranchPanelModel model, @NotNull JournalStore journal, @NotNull LogChooserContext commits, @NotNull RepoView options) {
        super(model, options);
        this.options = options;
        this.journal = journal;
        this.commits = commits;
        init();
    }

    @Override
    protected boolean accepts(@NotNull GenericNode node) {
        return ((BranchPanelModel) node).getSingleSelection() != null;
    }

    @Override
    protected void perform(@NotNull Object model) {
        ModelNode source = ((BranchPanelModel) model).requireSingleSelection();
        if (!AbstractRepoAction.canRun(source, Texts.getTitle(), options.getDialogParent())) {
            return;
        }
        RevertDialog dialog = new RevertDialog(source, BranchState.canAmend(source), commits, options, journal.journalOf(source).getRootsSettings());
        dialog.onConfirm(new RevertTask(this, dialog, source));
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Add Subtree of a log window: the wizard asks for the repository to add as subtree, its branch
 * and the directory; once it is finished the subtree is added on the window's queue.
 */
final class LogSubtreeAddAction extends AbstractRepoAction {
    @NotNull
    private final ConfirmPage repositoryPage;

    LogSubtreeAddAction(@NotNull RepoView view, @NotNull ConfirmPage repositoryPage) {
        super(view);
        this.repositoryPage = repositoryPage;
        setText(SubtreeTitles.addSubtreeTitle());
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        return node != null && !node.isBare();
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        if (node == null || !checkPreconditions(node, SubtreeTitles.addSubtreeTitle(), view.getDialogParent())) {
            return;
        }
        final SubtreeAddAction wizard = new SubtreeAddAction(new DataSourceImpl(node, RepoPath.ROOT),
                new RemoteNameInput(node.getRepositoryConfig()), repositoryPage, view.getDialogParent());
        wizard.open(option -> {
            if (option == DialogBase.OK) {
                // The wizard's operation is only set once it has finished.
                view.getFileTree().schedule(wizard.getOperation(), new TaskName(SubtreeTitles.addSubtreeTitle()));
            }
        });
    }
}

/*
 * A menu entry that opens the rename dialog for one branch ref of a repository root, taking the
 * selection context, file tree and dialog parent from its factory.
 */
package norterex;

class RenameBranchMenuAction extends ActionBase
{
    final GitRef refName;
    final RepoRoot root;
    final BranchActionFactory factory;

    RenameBranchMenuAction(BranchActionFactory factory, String name, GitRef refName, RepoRoot root) {
        super(name);
        this.factory = factory;
        this.refName = refName;
        this.root = root;
    }

    @Override
    protected void run() {
        // The factory's state is read here, when the entry is chosen, not when the action is
        // built.
        RenameBranchAction.showRenameDialog(this.refName, this.root,
                this.factory.branchRefs.getSelectionContext(),
                this.factory.settings.getFileTree(),
                this.factory.settings.getDialogParent());
    }
}

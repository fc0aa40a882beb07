package norterex;

/**
 * Shows only the local branches whose tracking branch is gone.
 */
final class ObsoleteBranchesAction extends ActionBase {
    final BranchViewBase owner;

    ObsoleteBranchesAction(BranchViewBase owner) {
        this.owner = owner;
        setEnabled(true);
    }

    @Override
    protected void execute() {
        owner.reportObsoleteBranches();
    }
}

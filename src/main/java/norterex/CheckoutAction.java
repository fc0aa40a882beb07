/*
 * Menu action that checks out its ref through the factory's checkout commands, passing the branch
 * status and root. The second argument is always false and the last is always null.
 */
package norterex;

class CheckoutAction extends ActionBase
{
    final GitRef refName;
    final BranchStatus branchStatus;
    final RepoRoot root;
    final BranchActionFactory factory;

    CheckoutAction(BranchActionFactory factory, String name, GitRef refName, BranchStatus branchStatus, RepoRoot root) {
        super(name);
        this.factory = factory;
        this.refName = refName;
        this.branchStatus = branchStatus;
        this.root = root;
    }

    @Override
    protected void run() {
        this.factory.repository.checkoutBranch(this.refName, false, this.branchStatus, this.root, null);
    }
}

/*
 * Menu action that deletes one ref. Branches and remote refs go to BranchDeleter as the whole
 * DeleteTarget, so its upstream and ahead details travel with them. Tags go as the bare ref
 * together with the factory's branch view.
 */
package norterex;

import java.util.Collections;

class DeleteBranchAction extends ActionBase
{
    final DeleteTarget target;
    final RepoRoot root;
    final BranchActionFactory factory;

    DeleteBranchAction(BranchActionFactory factory, String name, DeleteTarget target, RepoRoot root) {
        super(name);
        this.factory = factory;
        this.target = target;
        this.root = root;
    }

    @Override
    protected void run() {
        GitRef ref = this.target.getRef();
        if(ref.isBranchOrRemote()) {
            BranchDeleter.delete(Collections.singletonList(this.target), this.root, this.factory.settings);
        } else {
            // A ref that is neither a branch nor a remote ref must be a tag, and the assertion
            // enforces that before deleting.
            Assertions.require(ref.isTag());
            BranchDeleter.delete(Collections.singletonList(ref), this.root, this.factory.branchRefs, this.factory.settings);
        }

    }
}

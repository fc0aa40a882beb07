/*
 * Menu action that submits its one ref for its root to the factory's shared push session, using
 * the flags that the push options give for that root.
 */
package norterex;

import java.util.Collections;

class SingleCommitAction extends ActionBase
{
    final RepoRoot root;
    final GitRef refName;
    final BranchActionFactory factory;

    SingleCommitAction(BranchActionFactory factory, String name, RepoRoot root, GitRef refName) {
        super(name);
        this.factory = factory;
        this.root = root;
        this.refName = refName;
    }

    @Override
    protected void run() {
        this.factory.actionQueue.submit(this.root, Collections.singletonList(this.refName), this.factory.pullOptions.getFlags(this.root));
    }
}

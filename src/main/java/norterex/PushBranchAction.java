/*
 * When run, submits this one ref of its repository root to the factory's shared action queue as a
 * single-element list, with the flag the factory's pull options hold for that root.
 */
package norterex;

import java.util.Collections;

class PushBranchAction extends ActionBase
{
    final RepoRoot root;
    final GitRef refName;
    final BranchActionFactory factory;

    PushBranchAction(BranchActionFactory factory, String name, RepoRoot root, GitRef refName) {
        super(name);
        this.factory = factory;
        this.root = root;
        this.refName = refName;
    }

    @Override
    protected void run() {
        this.factory.actionQueue.submit(this.root, Collections.singletonList(this.refName), false, this.factory.pullOptions.getFlags(this.root));
    }
}

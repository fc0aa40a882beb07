/*
 * Menu action that starts a checkout of its ref through BranchCompareAction. When no ref was
 * given, it checks out the commit's id instead, limited to the commit's subtree path and using the
 * factory's settings.
 */
package norterex;

class ApplyCommitAction extends ActionBase
{
    final GitRef refName;
    final LogGraphCommit commit;
    final RepoRoot root;
    final BranchActionFactory factory;

    ApplyCommitAction(BranchActionFactory factory, String name, GitRef refName, LogGraphCommit commit, RepoRoot root) {
        super(name);
        this.factory = factory;
        this.refName = refName;
        this.commit = commit;
        this.root = root;
    }

    @Override
    protected void run() {
        // The root is cast to FileNode, so running fails with a ClassCastException for roots of
        // any other type.
        BranchCompareAction.startCheckout(this.refName != null?this.refName:new CommitIdView(this.commit.getId()), this.commit.getBranchStatus().getSubtreePath(true), (FileNode) this.root, this.factory.settings);
    }
}

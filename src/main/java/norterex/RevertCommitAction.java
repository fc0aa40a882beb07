/*
 * Menu action that passes the commit's id and the commit's subtree path to
 * SubtreeResetAction.reset, together with the factory's settings. The root must be a FileNode for
 * the cast to succeed.
 */
package norterex;

class RevertCommitAction extends ActionBase
{
    final LogGraphCommit commit;
    final RepoRoot root;
    final BranchActionFactory factory;

    RevertCommitAction(BranchActionFactory factory, String name, LogGraphCommit commit, RepoRoot root) {
        super(name);
        this.factory = factory;
        this.commit = commit;
        this.root = root;
    }

    @Override
    protected void run() {
        SubtreeResetAction.reset(new CommitIdView(this.commit.getId()), this.commit.getBranchStatus().getSubtreePath(true), (FileNode) this.root, this.factory.settings);
    }
}

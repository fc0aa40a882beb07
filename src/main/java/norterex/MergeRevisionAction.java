/*
 * An action that, when run, passes its commit, ref, branch status and root to the factory's merge
 * runner to merge that revision.
 */
package norterex;

class MergeRevisionAction extends ActionBase
{
    final CommitId commitId;
    final GitRef refName;
    final BranchStatus branchStatus;
    final RepoRoot root;
    final BranchActionFactory factory;

    MergeRevisionAction(BranchActionFactory factory, String name, CommitId commitId, GitRef refName,
            BranchStatus branchStatus, RepoRoot root)
    {
        super(name);
        this.factory = factory;
        this.commitId = commitId;
        this.refName = refName;
        this.branchStatus = branchStatus;
        this.root = root;
    }

    @Override
    protected void run()
    {
        // The root must be a FileNode, otherwise this cast throws ClassCastException.
        this.factory.mergeRunner.mergeRevision(this.commitId, this.refName, this.branchStatus, (FileNode) this.root);
    }
}

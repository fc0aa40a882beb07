/*
 * Deferred task that, when executed, builds a rebase operation from the stored commit, root and
 * dialog parent, then runs it on the action's repository.
 */
package norterex;

class RebaseToHeadTask extends Task
{
    final CommitId commit;
    final RepoRoot root;
    final DialogParent parent;
    final GitRebaseToHeadAction action;

    RebaseToHeadTask(GitRebaseToHeadAction action, CommitId commit, RepoRoot root, DialogParent parent) {
        this.action = action;
        this.commit = commit;
        this.root = root;
        this.parent = parent;
    }

    @Override
    protected void execute() {
        // The action's repo is read when the task runs, not when it is built.
        Operation operation = RebaseJob.createRebaseFrom(this.commit, this.root, this.action.repo, this.parent);
        this.action.repo.getFileTree().execute(operation, new TaskName(this.action.getTitle()));
    }
}

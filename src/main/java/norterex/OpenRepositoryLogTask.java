/*
 * Action that opens the whole repository's log with the target's commit id; only the target's
 * commit is used, not its path.
 */
package norterex;

class OpenRepositoryLogTask extends ActionBase {

    final PathAtCommit target;
    final DeepGitContext context;
    final DeepGitBlameController controller;

    OpenRepositoryLogTask(DeepGitBlameController controller, String name, PathAtCommit target, DeepGitContext context) {
        super(name);
        this.controller = controller;
        this.target = target;
        this.context = context;
    }

    @Override
    protected void execute() {
        BlameLogTask.openLog(RepoPath.ROOT, this.target.getCommitId(), this.controller.view.contents,
                this.context, new DeepGitRepoSettings(this.controller.view, this.controller.view.contents.getParentWindow()));
    }
}

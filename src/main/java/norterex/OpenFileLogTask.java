/*
 * Action that opens the log of the target's file, passing the target's commit id, using the blame
 * contents and parent window of the controller's view.
 */
package norterex;

class OpenFileLogTask extends ActionBase {

    final PathAtCommit target;
    final DeepGitContext context;
    final DeepGitBlameController controller;

    OpenFileLogTask(DeepGitBlameController controller, String name, PathAtCommit target, DeepGitContext context) {
        super(name);
        this.controller = controller;
        this.target = target;
        this.context = context;
    }

    @Override
    protected void execute() {
        BlameLogTask.openLog(this.target.getRef(), this.target.getCommitId(), this.controller.view.contents,
                this.context, new DeepGitRepoSettings(this.controller.view, this.controller.view.contents.getParentWindow()));
    }
}

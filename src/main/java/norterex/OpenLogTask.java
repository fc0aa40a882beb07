/*
 * Action that opens either the target file's log or the repository log, chosen by fileLog, passing
 * the target's commit id and using the owner window's blame contents.
 */
package norterex;

class OpenLogTask extends ActionBase {

    final boolean fileLog;
    final PathAtCommit target;
    final DeepGitView owner;

    OpenLogTask(DeepGitView owner, String name, boolean fileLog, PathAtCommit target) {
        super(name);
        this.owner = owner;
        this.fileLog = fileLog;
        this.target = target;
    }

    @Override
    protected void execute() {
        BlameLogTask.openLog(this.fileLog ? this.target.getRef() : RepoPath.ROOT, this.target.getCommitId(), this.owner.contents,
                this.owner.context, new DeepGitRepoSettings(this.owner, this.owner.contents.getParentWindow()));
    }
}

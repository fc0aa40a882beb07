/*
 * Handles the two answers of the submodule dialog by calling back into the CheckoutTargetHandler,
 * reached through the job that created this handler.
 */
package norterex;

import java.nio.file.Path;

class SubmoduleOpenChoice extends OptionDialogHandler {
    final LogWindowSelectionModel item;
    final RepoPath submoduleName;
    final CommitId targetCommit;
    final Path submodulePath;
    /**
     * SubmoduleOpenAction passes the parent-side commit as targetCommit and the commit recorded
     * for the submodule as headCommit.
     */
    final CommitId headCommit;
    final SubmoduleOpenAction owner;

    SubmoduleOpenChoice(SubmoduleOpenAction submoduleOpenAction, LogWindowSelectionModel commit2, RepoPath repoPath, CommitId commitId, Path path, CommitId commitId2) {
        super();
        this.owner = submoduleOpenAction;
        this.item = commit2;
        this.submoduleName = repoPath;
        this.targetCommit = commitId;
        this.submodulePath = path;
        this.headCommit = commitId2;
    }

    @Override // norterex.OptionDialogHandler
    protected void onFirstOption() {
        this.owner.owner.openRef(this.item, this.submoduleName, this.targetCommit);
    }

    /**
     * Opens the submodule repository at its root path, positioned at the recorded submodule
     * commit.
     */
    @Override // norterex.OptionDialogHandler
    protected void onSecondOption() {
        this.owner.owner.actionRunner.openFileView(new DataSourceImpl(new ClientConfig(this.submodulePath), RepoPath.ROOT), new CommitHolder(new CommitIdView(this.headCommit), null, null), this.owner.owner.commandRunner::run, this.owner.owner.callback);
    }
}

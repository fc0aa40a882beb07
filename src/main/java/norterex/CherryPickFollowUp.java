/*
 * Task that starts a cherry-pick from the choices made in a CherryPickCommitsDialog: it reads the
 * commit list and the commit and append-SHA flags from that dialog and queues a
 * CherryPickCommitsOperation on the owner repository's file tree, always targeting the repository
 * root.
 */
package norterex;

import java.util.List;

class CherryPickFollowUp extends Task {
    final CherryPickCommitsDialog dialog;
    final ModelNode commit;
    final CherryPickDialogAction owner;

    CherryPickFollowUp(CherryPickDialogAction owner, CherryPickCommitsDialog dialog, ModelNode commit) {

        this.owner = owner;
        this.dialog = dialog;
        this.commit = commit;
    }

    @Override
    protected void run() {
        List<CommitId> commits = dialog.getCommits();
        CherryPickCommitsOperation job = new CherryPickCommitsOperation(
                commit, commits, dialog.isCommitChanges(), dialog.isAppendSha(), RepoPath.ROOT, null, null,
                owner.repository, owner.repository.getChangeListener(), null,
                null);
        // The task name detail is the git.cherryPick message formatted with the current branches.
        owner.repository.getFileTree().execute(job, (new TaskName(Captions.taskName())).withDetail(I18n
                                                                                                                             .format("git.cherryPick",
                                                                                                                                     owner.repository.getBranches())));
    }
}

package norterex;

import java.util.List;

class CherryPickFollowUp extends Task {
    final CherryPickDialog2 dialog;
    final ModelNode commit;
    final CherryPickTask2 owner;

    CherryPickFollowUp(CherryPickTask2 owner, CherryPickDialog2 dialog, ModelNode commit) {

        this.owner = owner;
        this.dialog = dialog;
        this.commit = commit;
    }

    @Override
    protected void run() {
        // The commits come from the dialog and are picked into the root path; no subtree is picked
        // here.
        List<CommitId> commits = dialog.getCommits();
        // Unlike CherryPickBase, this job is given null branches and null dialog parent in its
        // last two arguments.
        CherryPickCommand2 job = new CherryPickCommand2(
                commit, commits, dialog.isCommitChanges(), dialog.isAppendSha(), RepoPath.ROOT, null, null,
                ((CherryPickTask2)owner).repository, ((CherryPickTask2)owner).repository.getChangeListener(), null,
                null);
        ((CherryPickTask2)owner).repository.getFileTree().execute(job, (new TaskName(Captions.taskName())).withDetail(I18n
                                                                                                                             .format("git.cherryPick",
                                                                                                                                     ((CherryPickTask2)owner).repository.getBranches())));
    }
}

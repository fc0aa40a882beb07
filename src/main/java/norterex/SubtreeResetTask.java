/*
 * Carries the values that SubtreeResetAction.reset gathered before its confirmation: paths,
 * revisions, both commits and the dialog parent. When run, it executes a SubtreeResetStep through
 * the view's file tree, and the step reads these fields to do its work.
 */
package norterex;

class SubtreeResetTask extends Task {
    final RepoView context;
    final FileNode branch;
    final GitRevision subtreeRevision;
    final RepoPath subtreePath;
    final CommitId subtreeCommit;
    /**
     * Used by the step as the parent of its empty-commit question.
     */
    final DialogParent frame;
    final String subtreeDir;
    final CommitId headCommit;

    SubtreeResetTask(RepoView context, FileNode branch, GitRevision subtreeRevision, RepoPath subtreePath, CommitId subtreeCommit, DialogParent frame, String subtreeDir, CommitId headCommit) {
        this.context = context;
        this.branch = branch;
        this.subtreeRevision = subtreeRevision;
        this.subtreePath = subtreePath;
        this.subtreeCommit = subtreeCommit;
        this.frame = frame;
        this.subtreeDir = subtreeDir;
        this.headCommit = headCommit;
    }

    @Override
    protected void run() {
        final RepoOperation step = new SubtreeResetStep(this, branch);
        context.getFileTree().execute(step, new TaskName(SubtreeTitles.subtreeResetTitle()));
    }
}

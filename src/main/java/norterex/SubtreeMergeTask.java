/*
 * Holds a confirmed merge request and, when run, executes a SubtreeMergeStep through the given
 * file tree under the subtree-merge title.
 */
package norterex;

class SubtreeMergeTask extends Task {
    final SubtreeMergeAction owner;
    final FileTree executor;
    final FileNode branch;
    final GitRef subtree;

    SubtreeMergeTask(SubtreeMergeAction owner, FileTree executor, FileNode branch, GitRef subtree) {
        this.owner = owner;
        this.executor = executor;
        this.branch = branch;
        this.subtree = subtree;
    }

    @Override
    protected void run() {
        // The FileNode is passed as the step's repository, so the merge runs against that node's
        // repository.
        final RepoOperation step = new SubtreeMergeStep(this, branch);
        executor.execute(step, new TaskName(SubtreeTitles.subtreeMergeTitle()));
    }
}

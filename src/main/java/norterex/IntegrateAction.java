/*
 * Task that asks the integrate dialog for a repository task on the flow branch and submits it to
 * the context's task runner. The task is named after the branch and grouped under
 * gitflow.integrate together with the flow branch path.
 */
package norterex;

class IntegrateAction extends Task {

    final IntegrateDialog dialog;
    final FileNode flowBranch;
    final GitRef repository;
    final DialogParent options;
    final String branchName;
    final IntegrateCommand parent;

    IntegrateAction(IntegrateCommand parent, IntegrateDialog dialog, FileNode flowBranch, GitRef repository, DialogParent options, String branchName) {
        super();
        this.parent = parent;
        this.dialog = dialog;
        this.flowBranch = flowBranch;
        this.repository = repository;
        this.options = options;
        this.branchName = branchName;
    }

    @Override
    protected void run() {
        RepositoryTask task = this.dialog.createTask(this.flowBranch, this.repository, this.parent.context.getStashHolder(), this.options);
        // Example: branch name feat gives the task name Integrate 'feat'.
        this.parent.context.getTaskRunner().submit(task, new TaskName("Integrate '" + this.branchName + "'").withGroup(TaskGroup.create("gitflow.integrate", this.flowBranch.getPath())));
    }
}

/*
 * Runs once the drop is confirmed, executing a DropCommitsOp for the parent action's repository
 * and ref on the file tree, named "Drop" plus the provider title.
 */
package norterex;

class DropConfirmAction extends Task
{

    final GitRef commit;
    final DropLocalCommitsAction parent;

    DropConfirmAction(DropLocalCommitsAction parent, GitRef commit)
    {
        this.parent = parent;
        this.commit = commit;
    }

    @Override
    protected void perform()
    {
        DropCommitsOp op = new DropCommitsOp(this.parent.repository.getRepositoryKey(), this.commit);
        this.parent.appContext.getFileTree()
          .execute(op, new TaskName("Drop " + this.parent.providerSettings.getTitle()));
    }
}

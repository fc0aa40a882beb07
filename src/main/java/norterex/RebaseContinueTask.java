/*
 * Submits a ModifySplitOperation on the operation's node and environment to the file tree under
 * the rebase name, then restarts the operation with the view's parent in runAfter.
 */
package norterex;

class RebaseContinueTask extends ChainedTask
{
  final RebaseStartOperation operation;
  
  RebaseContinueTask(RebaseStartOperation operation)
  {
    super();
    this.operation = operation;
  }
  
  @Override
  protected void run() {
    this.operation.view.getFileTree().submit(new ModifySplitOperation(this.operation.node, this.operation.environment), new TaskName(RebaseTexts.getRebaseName()));
  }
  
  @Override
  protected void runAfter()
  {
    this.operation.start(this.operation.view.getParent());
  }
}

/*
 * In edit mode, restarts the operation directly with the view's parent. Otherwise it submits a
 * SkipPatchOperation for the node to the file tree under the operation's task name.
 */
package norterex;

class RebaseStartTask extends Task
{
  final RebaseStartOperation operation;
  
  RebaseStartTask(RebaseStartOperation operation)
  {
    super();
    this.operation = operation;
  }
  
  @Override
  protected void run() {
    if (this.operation.edit) {
      this.operation.start(this.operation.view.getParent());
    } else {
      this.operation.view.getFileTree().submit(new SkipPatchOperation(this.operation.node, this.operation.view), this.operation.getTaskName());
    }
  }
}

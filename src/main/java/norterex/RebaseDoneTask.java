/*
 * When run, restarts the given RebaseStartOperation with the dialog parent captured at
 * construction.
 */
package norterex;

class RebaseDoneTask extends Task
{
  final RebaseStartOperation operation;
  final DialogParent parent;
  
  RebaseDoneTask(RebaseStartOperation operation, DialogParent parent)
  {
    this.operation = operation;
    this.parent = parent;
  }
  
  @Override
  protected void run()
  {
    this.operation.start(this.parent);
  }
}

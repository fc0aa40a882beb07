/*
 * Runs after the continue-or-abort page closes and schedules one rebase operation, chosen from the
 * page's state, under the rebase name.
 */
package norterex;

class RebaseTask extends Task {

  final ContinueAbortPage action;
  final RepositoryRoot source;
  final OperationSite host;

  RebaseTask(ContinueAbortPage action, RepositoryRoot source, OperationSite host) {
    super();
    this.action = action;
    this.source = source;
    this.host = host;
  }

  @Override
  protected void run() {
    final RepositorySetOperation operation;
    // Continue is checked before abort; with neither enabled, a WrappedException is thrown and
    // nothing is scheduled.
    if (action.getContinueEnabled()) {
      operation = new RebaseContinueAction(source);
    } else if (action.getAbortEnabled()) {
      operation = new RebaseContinueOperation(source);
    } else {
      throw new WrappedException();
    }
    host.getHost().scheduleNamed(operation, new TaskName(RebaseTexts.getRebaseName()));
  }

}

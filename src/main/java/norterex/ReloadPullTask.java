/*
 * Action whose execution asks the hosting context to start a comment on the stored commit, in the
 * repository of the pull-request source's connection.
 */
package norterex;

/** Issues a reload pull-request request. */
class ReloadPullTask extends ActionBase {

  final PullRequestSource pullRequest;
  final CommitId commit;
  final AbstractPullRequestHosting context;

  /** Sets up the instance. */
  ReloadPullTask(AbstractPullRequestHosting context, String name, PullRequestSource pullRequest, CommitId commit) {
    super(name);
    this.context = context;
    this.pullRequest = pullRequest;
    this.commit = commit;
  }

  /** {@inheritDoc} */
  @Override
  protected void execute() {
    context.startComment(pullRequest.getConnection().getRepository(), commit);
  }
}

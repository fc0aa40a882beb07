package norterex;

/**
 * The "Refresh" button of the issue dialog: runs the entered query again.
 */
class JiraRefreshAction extends ActionBase {

  final JiraCommitMessageSelect owner;

  JiraRefreshAction(JiraCommitMessageSelect owner, String label) {
    super(label);
    this.owner = owner;
  }

  @Override
  protected void run() {
    owner.listener.loadQuery(owner.queryProvider, owner.queryEditor.getJql(), owner.loadAll, true);
  }

}

/*
 * Replaces the query editor's text with the built-in defaults and leaves the stored queries
 * unchanged.
 */
package norterex;

class JiraResetQueryAction extends ActionBase {

  final JiraCommitMessageSelect owner;

  JiraResetQueryAction(JiraCommitMessageSelect owner, String label) {
    super(label);
    this.owner = owner;
  }

  @Override
  protected void run() {
    owner.queryEditor.setJql(JiraCommitMessageSelect.defaultQueries());
  }

}

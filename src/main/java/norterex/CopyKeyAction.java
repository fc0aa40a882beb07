/*
 * Copies the keys of the selected issues, one per line, through CopyIssueFieldAction's clipboard
 * logic.
 */
package norterex;

import org.eclipse.swt.widgets.Display;

class CopyKeyAction extends CopyIssueFieldAction {

  final JiraCommitMessageSelect owner;

  CopyKeyAction(JiraCommitMessageSelect owner, String lab, TableSelection sel, Display disp) {
    super(lab, sel, disp);
    this.owner = owner;
  }

  @Override
  protected String getText(JiraIssue issue) {
    return issue.getKey();
  }

}

/*
 * Copies the summaries of the selected issues, one per line, through CopyIssueFieldAction's
 * clipboard logic.
 */
package norterex;

import org.eclipse.swt.widgets.Display;

class CopySummaryAction extends CopyIssueFieldAction {

  final JiraCommitMessageSelect owner;

  CopySummaryAction(JiraCommitMessageSelect owner, String label, TableSelection selection, Display display) {
    super(label, selection, display);
    this.owner = owner;
  }

  @Override
  protected String getText(JiraIssue issue) {
    return issue.getSummary();
  }

}

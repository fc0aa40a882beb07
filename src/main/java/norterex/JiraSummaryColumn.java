/*
 * Summary column that shows each issue's summary and casts every row to JiraIssue without a type
 * check.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class JiraSummaryColumn extends LabelProvider {

  final JiraCommitMessageSelect owner;

  JiraSummaryColumn(JiraCommitMessageSelect owner, String uid) {
    super(uid);
    this.owner = owner;
  }

  public String getSummary(@NotNull JiraIssue i) {
    return i.getSummary();
  }

  @Override
  public String getText(final @NotNull Object o) {
    return getSummary((JiraIssue) o);
  }

}

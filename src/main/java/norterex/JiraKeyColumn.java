/*
 * Key column that shows each issue's key; getText casts rows to JiraIssue without checking their
 * type.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class JiraKeyColumn extends LabelProvider {

  final JiraCommitMessageSelect owner;

  JiraKeyColumn(JiraCommitMessageSelect owner, String uid) {
    super(uid);
    this.owner = owner;
  }

  public String getKey(@NotNull JiraIssue i) {
    return i.getKey();
  }

  @Override
  public String getText(final @NotNull Object o) {
    return getKey((JiraIssue) o);
  }

}

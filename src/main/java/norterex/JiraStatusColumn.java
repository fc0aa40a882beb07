/*
 * Status column that shows each issue's status text, casting rows to JiraIssue and passing on
 * whatever getStatus returns, null included.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class JiraStatusColumn extends LabelProvider {

  final JiraCommitMessageSelect owner;

  JiraStatusColumn(JiraCommitMessageSelect owner, String uid) {
    super(uid);
    this.owner = owner;
  }

  public @Nullable String getStatus(@NotNull JiraIssue i) {
    return i.getStatus();
  }

  @Override
  @Nullable
  public String getText(final @NotNull Object o) {
    return getStatus((JiraIssue) o);
  }

}

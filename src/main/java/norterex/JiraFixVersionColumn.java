/*
 * Fix Version column that shows and sorts by the first entry of each issue's version list and
 * ignores later entries.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class JiraFixVersionColumn extends SortableColumn {

  final JiraCommitMessageSelect owner;

  JiraFixVersionColumn(JiraCommitMessageSelect owner, String uid) {
    super(uid);
    this.owner = owner;
  }

  public @Nullable String getFixVersion(@NotNull JiraIssue i) {
    JiraVersion v = getFirstVersion(i);
    // An issue without versions shows an empty string, never null.
    return v != null ? v.getName() : "";
  }

  public int compareFixVersion(@NotNull JiraIssue i1, @NotNull JiraIssue i2, boolean reverse) {
    JiraVersion v1 = getFirstVersion(i1);
    JiraVersion v2 = getFirstVersion(i2);

    // Issues without a version get Integer.MAX_VALUE, so they compare equal to each other and
    // greater than any issue whose first version has a smaller order.
    int o1 = v1 != null ? v1.getOrder() : Integer.MAX_VALUE;
    int o2 = v2 != null ? v2.getOrder() : Integer.MAX_VALUE;
    return CompareUtil.directed(CompareUtil.compare(o1, o2), reverse);
  }

  private @Nullable JiraVersion getFirstVersion(@NotNull JiraIssue i) {
    List versions = i.getVersions();
    // Assumes getVersions() returns a list, possibly empty.
    if (versions.size() == 0) {
      return null;
    }
    return (JiraVersion) versions.get(0);
  }

  @Override
  @Nullable
  public String getText(final @NotNull Object o) {
    return getFixVersion((JiraIssue) o);
  }

  @Override
  public int compare(final @NotNull Object o1, final @NotNull Object o2, boolean reverse) {
    return compareFixVersion((JiraIssue) o1, (JiraIssue) o2, reverse);
  }

}

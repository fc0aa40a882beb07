/*
 * Adapts the issue table for the commit message dialog: it filters by key or summary and keeps the
 * selection when the list is re-filtered.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class JiraIssueTable extends IssueTableBase {

  final JiraCommitMessageSelect owner;

  JiraIssueTable(JiraCommitMessageSelect owner, UiContext context, FileTable issueTable, FilterListener filterListener) {
    super(context, issueTable, filterListener);
    this.owner = owner;
  }

  @Override
  protected List filterIssues(List items, String filter, boolean showClosed) {
    Predicate<String> filterPredicate = FilterPatterns.instance.createPattern(filter);
    List result = new ArrayList(items.size());

    for (Object o : items) {
      JiraIssue issue = (JiraIssue) o;
      if (filterPredicate.test(issue.getKey()) || filterPredicate.test(issue.getSummary())) {
        result.add(issue);
      }
    }

    return result;
  }

  @Override
  protected void refreshFilteredIssues(@Nullable String filter, boolean showClosed, boolean updateStatus, @NotNull FileTable issueTable) {
    // The selection is remembered by key rather than by object, so rows are reselected even if the
    // refreshed list holds new JiraIssue instances with the same keys.
    Set keys = new HashSet();
    Iterator selected = issueTable.getSelection().iterator();
    while (selected.hasNext()) {
      keys.add(((JiraIssue) selected.next()).getKey());
    }

    super.refreshFilteredIssues(filter, showClosed, updateStatus, issueTable);

    if (keys.size() > 0) {
      Set selection = new HashSet();
      Iterator items = issueTable.getRows().iterator();
      while (items.hasNext()) {
        JiraIssue issue = (JiraIssue) items.next();
        if (keys.contains(issue.getKey())) {
          selection.add(issue);
        }
      }
      issueTable.selectItems(selection);
    }

    // The explicit table refresh happens only while the owner has not loaded all issues.
    if (!owner.loadAll) {
      issueTable.refresh();
    }
  }

}

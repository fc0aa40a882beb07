/*
 * Base class for context-menu actions that copy one text field of every selected issue to the
 * clipboard, with subclasses choosing the field through getText. Enablement and copying receive
 * untyped objects that are cast to TableSelection, so callers must pass one.
 */
package norterex;

import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

abstract class CopyIssueFieldAction extends TableActionBase {

  private final Display display;

  protected abstract String getText(JiraIssue issue);

  protected CopyIssueFieldAction(final String label, final TableSelection selection, final Display display) {
    super(selection);
    this.display = display;
    setLabel(label);
    initialize();
  }

  @Override
  protected boolean isCopyEnabled(@NotNull TableSelection selection) {
    // Requires both the base class check and at least one selected row.
    return super.isCopyEnabled(selection) && selection.getSelectedCount() > 0;
  }

  protected void copyToClipboard(@NotNull TableSelection tableSelection) {
    List items = tableSelection.getSelectedItems();
    // With nothing selected, the clipboard is left untouched.
    if (items.isEmpty()) {
      return;
    }

    // Joins the field of each selected issue with newlines and no trailing newline, so keys A-1
    // and A-2 become "A-1\nA-2"; every item must be a JiraIssue.
    StringBuilder contents = new StringBuilder();
    Iterator issues = items.iterator();
    while (issues.hasNext()) {
      JiraIssue issue = (JiraIssue) issues.next();
      if (contents.length() > 0) {
        contents.append("\n");
      }
      contents.append(getText(issue));
    }

    Composites.copyText(contents.toString(), display);
  }

  @Override
  protected void copySelection(final @NotNull Object object) {
    copyToClipboard((TableSelection) object);
  }

  @Override
  protected boolean isEnabledFor(final @NotNull Object object) {
    return isCopyEnabled((TableSelection) object);
  }

}

/*
 * Builds clipboard text from a selection of journal commits and puts it on the display's
 * clipboard. Each commit contributes either the first part of its message or its formatted id.
 */
package norterex;

import java.util.Iterator;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

public final class ClipboardHelper {
  public static boolean isNotEmpty(@NotNull Selection selection) {
    return selection.getRows().size() >= 1;
  }

  public static void copySelection(@NotNull Selection selection, boolean message,
      @NotNull Display display) {
    StringBuilder text = new StringBuilder();
    for (Iterator i = selection.getRows().iterator(); i.hasNext(); ) {
      JournalCommit commit = (JournalCommit)i.next();
      String paste = message? commit.getMessage().first
          : CommitIdFormat.formatForCopy(commit.getId().getValue());
      text.append(paste);

      // A newline is added only between items, and only when the text so far does not already end
      // in one. A message that ends in '\n' therefore gets no blank line after it, and the last
      // item gets no trailing newline.
      if (i.hasNext() && text.length() > 0 &&
          text.charAt(text.length() - 1) != '\n') {
        text.append("\n");
      }
    }

    Composites.copyText(text.toString(), display);
  }
}

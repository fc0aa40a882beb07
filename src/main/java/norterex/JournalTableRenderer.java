/*
 * Paints journal rows and builds their text and tooltips, delegating badges and commit text to the
 * panel. truncatedRows links the phases: layout drops a row from it, paintCell adds the row back
 * when its text overflows, and appendTooltip uses it to show the full text. The GraphItem and
 * TableItem overrides cast to JournalCommit and forward to the typed methods.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

class JournalTableRenderer extends TableRowRenderer {

  final CommitTextPainter tooltipHandler;
  final JournalTab tab;
  /**
   * Holds the commits whose text overflowed during the last paint of their row.
   */
  private final Set truncatedRows = new HashSet();

  JournalTableRenderer (JournalTab tab, RenderContext context, CommitFilesProvider knownFiles,
      NodeStyles nodeStyles, CommitTextPainter tooltipHandler) {
    super(context, knownFiles, nodeStyles);

    this.tab = tab;
    this.tooltipHandler = tooltipHandler;
  }

  @Override
  protected @NotNull RowLayout layout (@NotNull RowContext item, int x, boolean y, GC gc,
      Display widthHint, Event heightHint) {
    // Only this row is dropped on layout; painting marks it again if its text is still cut off.
    this.truncatedRows.remove(item.getItem(x));

    RowLayout result = super.layout(item, x, y, gc, widthHint, heightHint);

    return result;
  }

  /**
   * A badge, if any, is drawn first and shifts the text right by its width. For example, a
   * thickness of 4 with a 16-wide badge starts the text at 20. A width from the painter larger
   * than contentWidth marks the row as truncated.
   */
  protected void paintCell (JournalCommit commit, int nodeThickness, int labelWidth, int contentWidth, int nodeOffset, GC gc, Color nodeBorder, Color nodeBackground, Display replacementGc, PaintOptions display, PaintState globalSearch, Event stringProvider) {

    gc.setForeground(nodeBorder);
    int x = nodeThickness;

    EventHandler badge = this.tab.journal.getCommitBadge(commit);
    if (badge != null) {
      badge.draw(x, labelWidth, nodeOffset, stringProvider);
      x += badge.getWidth();
    }

    int suffixWidth = this.tooltipHandler.paint(commit, x, labelWidth, contentWidth, true, stringProvider);

    // rows whose text did not fit get the full text as tooltip
    if (suffixWidth > contentWidth) {
      this.truncatedRows.add(commit);
    }
    else {
      this.truncatedRows.remove(commit);
    }
  }

  @Override
  public @NotNull RowColors getStorage () {
    return this.tab.journal.commitModel;
  }

  /**
   * Over the label at position callback, the tooltip comes from visitCommitAt. Otherwise a
   * truncated row gets its full text without hidden info, and any other row gets nothing.
   */
  protected void appendTooltip (@NotNull JournalCommit commit, int callback, @NotNull Renderer renderer, TooltipContext row) {
    if (isLabelAt(commit, callback)) {
      this.tab.journal.visitCommitAt(commit, callback, renderer);
    }
    else if (this.truncatedRows.contains(commit)) {
      this.tab.journal.visitCommit(commit, false, renderer);
    }
  }

  /**
   * Renders the commit through visitCommit into a TextRenderer and appends the resulting plain
   * text.
   */
  public void appendCommitText (JournalCommit commit, StringBuilder result) {
    TextRenderer appender = new TextRenderer();

    this.tab.journal.visitCommit(commit, false, appender);

    result.append(appender.getText());
  }

  @Override
  protected void appendTooltip (@NotNull GraphItem item, int callback, @NotNull Renderer renderer, TooltipContext row) {
    appendTooltip((JournalCommit)item, callback, renderer, row);
  }

  @Override
  protected void paintCell (GraphItem item, int nodeThickness, int labelWidth, int contentWidth, int nodeOffset, GC gc, Color nodeBorder, Color nodeBackground, Display replacementGc, PaintOptions display, PaintState globalSearch, Event stringProvider) {
    paintCell((JournalCommit)item, nodeThickness, labelWidth, contentWidth, nodeOffset, gc, nodeBorder, nodeBackground, replacementGc, display, globalSearch, stringProvider);
  }

  @Override
  public void appendText (TableItem item, StringBuilder result) {
    appendCommitText((JournalCommit)item, result);
  }

  @Override
  protected void appendTooltip (@NotNull TableItem item, int callback, @NotNull Renderer renderer, TooltipContext row) {
    appendTooltip((JournalCommit)item, callback, renderer, row);
  }
}

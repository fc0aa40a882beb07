/*
 * Keeps the most recent debug statistics lines in memory and shows them in a text view. logStat
 * adds a timestamped line under the entries lock and asks the throttle to redraw, and
 * LogFlushThrottle and ClearLogTask call refreshView while holding the same lock.
 */
package norterex;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class MemoryStatLogger implements StatLogger {
  /**
   * When debug mode is off, logStat does nothing.
   */
  public static final boolean ENABLED = Environment.isDebugMode();
  /**
   * SimpleDateFormat is not thread-safe; here it is used only from logStat inside the entries
   * lock.
   */
  private static final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss.SSS");
  private final ThrottleBase flusher;
  private final LogLock lock;
  final List entries;
  ColumnKey textView;
  ControlWrapper viewHolder;

  public MemoryStatLogger() {
      this.lock = new LogLock();
      this.entries = new ArrayList();
      // Minimum delay 100, not cyclic; the lambda reports whether the text view is missing or
      // disposed.
      this.flusher = new LogFlushThrottle(this, 100, false, () -> {
         return this.textView == null || this.textView.isDisposed();
      });
   }

   @Override
   public void logStat(@NotNull String message) {
      if (ENABLED) {
         synchronized(this.entries) {
            this.entries.add(this.formatLine(message));

            // Keep only the latest 100 entries.
            while(this.entries.size() > 100) {
               this.entries.remove(0);
            }
         }

         this.flusher.schedule();
      }

   }

   public FocusablePane createPanel(String title, FocusGroupTracker focusGroup) {
      return new DebugLogPanel(this, title, HistoryLabels.getDebugLogLabel(), focusGroup);
   }

   /**
    * Installs a toolbar holding a Clear action that empties the log; viewHolder must be set.
    */
   public void clear() {
      this.viewHolder.setContent((ItemVisitor) toolbar -> {
         ActionBase action = new ClearLogTask(this, "Clear");
         action.setImage(Icons.getClearIcon());
         action.setDescription("Clear logging.");
         toolbar.addItem(action);
      });
   }

   /**
    * Rewrites the view from all entries and keeps the scroll position. When the view is scrolled
    * down, its top moves by the added lines times the line height, so 3 new lines at 15 px shift
    * it by 45 px, and a view at the top stays there. textView must be set.
    */
   final void refreshView() {
      StringBuilder sb = new StringBuilder();
      Iterator iterator = CollectionUtils.copyOf(this.entries).iterator();

      while(iterator.hasNext()) {
         String entry = (String)iterator.next();
         sb.append(entry);
         sb.append("\n");
      }

      int hscroll = this.textView.getHorizontalPixel();
      int vscroll = this.textView.getTopPixel();
      int count = this.textView.getLineCount();
      this.textView.setText(sb.toString());
      if (vscroll > 0) {
         int lineDelta = this.textView.getLineCount() - count;
         this.textView.setTopPixel(vscroll + lineDelta * this.textView.getLineHeight());
      }

      this.textView.setHorizontalPixel(hscroll);
   }

   /**
    * Produces a line such as "09:15:02.007: heap used", in the default time zone.
    */
   @NotNull
   private String formatLine(@NotNull String message) {
      return TIME_FORMAT.format(new Date()) + ": " + message;
   }
}

/*
 * Collects the output of an executed command, forwards each line to the delegate view and keeps a
 * bounded cache for later display. The writer methods first normalize a line by stripping ANSI,
 * handling prefixes or filtering. appendEntry then passes it to the delegate and the cache, and
 * the flusher is asked to flush. openSession starts the delegate's session, shows the details of a
 * failure cause and builds the Result on the UI context. renderTo and hasVisibleLines read the
 * cache under its own lock, so they can run while lines are still being added.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescB;
import com.miratra.q.core.prop.QPropDescI;

import java.nio.file.Path;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class OutputBuffer implements OutputSink, Output, CommandListener {
  /**
   * Read once in each buffer's constructor, so a changed value applies to buffers created
   * afterwards; the minimum of 1 keeps at least one line cached.
   */
  static final IntProperty MAX_CACHED_LINES_PROP = new @QPropDescI(
      key = "output.maxCachedLines",
      def = 10000,
      min = 1,
      needsRestart = false,
      desc = "The amount of output lines which will be cached during execution of the command, to be displayed in the Output dialog afterwards."
   ) MaxCachedLinesOption();
   /**
    * Read again for every added line.
    */
   private static final BooleanProperty IGNORE_ANSI_PROP = new @QPropDescB(
      key = "output.ignoreAnsiSequences",
      def = true,
      needsRestart = false,
      desc = "If this option is set to `true`, ANSI sequences like \"\\033[31m\" are ignored."
   ) IgnoreAnsiOption();
   private final OutputDelegate delegate;
   private final OutputFilter filter;
   private final UiContext uiContext;
   private final ProcessTracker processHandle;
   private final OutputFlusher flusher;
   private final OutputResultFactory commandFactory;
   private final int maxLines;
   /**
    * Cached entries, oldest first; a LinkedList makes removing the head cheap. The list is guarded
    * by its own monitor.
    */
   private final List lines;
   /**
    * Set once the cache has dropped a line; renderTo then shows a notice at the top.
    */
   private boolean truncated;

   public OutputBuffer(@NotNull OutputDelegate delegate, @NotNull OutputFilter filter, @NotNull UiContext uiContext, @NotNull ProcessTracker processHandle, @NotNull OutputResultFactory commandFactory) {
      this.lines = new LinkedList();
      this.delegate = delegate;
      this.filter = filter;
      this.uiContext = uiContext;
      this.processHandle = processHandle;
      this.commandFactory = commandFactory;
      this.maxLines = MAX_CACHED_LINES_PROP.getValue();
      this.flusher = new OutputFlusher(delegate, uiContext);
   }

   /**
    * The buffer serves as its own command listener and as its own output sink.
    */
   @Override
   public CommandListener getMode() {
      return this;
   }

   /**
    * Adds lines without filtering; writeError marks them as errors.
    */
   @Override
   public void writeLine(@NotNull String line) {
      this.addLine(line, false);
      this.flusher.flush();
   }

   @Override
   public void writeError(@NotNull String line) {
      this.addLine(line, true);
      this.flusher.flush();
   }

   @Override
   public Output getSink() {
      return this;
   }

   /**
    * Builds the line shown before the output: an optional cwd display followed by "> ", the
    * executable's file name, then the arguments, with any part containing a space wrapped in
    * double quotes. For ["C:\tools\git.exe", "log", "my file"] with no cwd, the line is git.exe
    * log "my file".
    */
   @Override
   public void showExecutedCommand(@Nullable Path cwd, @NotNull List command) {
      StringBuilder sb = new StringBuilder();
      if (cwd != null) {
         sb.append(com.miratra.q.io.PathUtils.toDisplayString(cwd));
         sb.append("> ");
      }

      // offset marks where the command starts, and the first part is recognized by the builder
      // still having that length; an empty first part leaves it there, so the next part is also
      // treated as the executable.
      int offset = sb.length();
      Iterator iterator = command.iterator();

      while(iterator.hasNext()) {
         String part = (String)iterator.next();
         if (sb.length() == offset) {
            // Only the executable's file name is shown, not its full path.
            int slash = part.replace('\\', '/').lastIndexOf(47);
            // A part whose only separator is its first character, such as /git, is kept whole
            // because slash must be above zero.
            if (slash > 0) {
               part = part.substring(slash + 1);
            }
         } else {
            sb.append(' ');
         }

         boolean quoted = part.indexOf(' ') >= 0;
         if (quoted) {
            sb.append('"');
         }

         sb.append(part);
         if (quoted) {
            sb.append('"');
         }
      }

      this.addCommandLine(sb.toString());
      this.flusher.flush();
   }

   /**
    * Drops lines that the filter rejects, without flushing.
    */
   @Override
   public void writeFiltered(@NotNull String line) {
      if (this.filter.accepts(line)) {
         this.addLine(line, false);
         this.flusher.flush();
      }
   }

   /**
    * Lines starting with fatal: or error: are stored as errors without the prefix and also passed
    * to delegate.showError; warning: lines become errors without that call; other lines pass
    * through the filter as in writeFiltered. For "error:  not found " the stored and shown text is
    * "not found".
    */
   @Override
   public void writeMessage(@NotNull String line) {
      if (line.startsWith("fatal:")) {
         line = this.stripPrefix(line, "fatal:");
         this.addLine(line, true);
         this.delegate.showError(line);
      } else if (line.startsWith("error:")) {
         line = this.stripPrefix(line, "error:");
         this.addLine(line, true);
         this.delegate.showError(line);
      } else if (line.startsWith("warning:")) {
         this.addLine(this.stripPrefix(line, "warning:"), true);
      } else {
         // A rejected line returns here, before the flush.
         if (!this.filter.accepts(line)) {
            return;
         }

         this.addLine(line, false);
      }

      this.flusher.flush();
   }

   @Override
   public void finish() {
      this.delegate.finish();
   }

   /**
    * Starts the delegate's session, flagging whether there is a cause, and shows each non-blank
    * line of the cause's details as an error entry. These entries go only to the delegate, so they
    * stay out of the cache, renderTo and hasVisibleLines.
    */
   @Override
   @Nullable
   public Result openSession(@Nullable String command, @Nullable OperationFailedException cause) {
      this.delegate.start(command, cause != null);
      if (cause != null) {
         String info = cause.getDetails();
         boolean markedAsRelevant = cause.isRelevant();
         if (info != null) {
            String[] causeLines = info.split("\n");
            int count = causeLines.length;

            for(int i = 0; i < count; ++i) {
               String causeLine = causeLines[i];
               if (!StringHelpers.isBlank(causeLine)) {
                  this.delegate.addEntry(new OutputLine(causeLine, true, false, markedAsRelevant));
               }
            }

            this.flusher.flush();
         }
      }

      // The Result is built on the UI context; it is null when the delegate has no shell, and
      // otherwise the process handle is cleared first.
      return ResourceManager.call(() -> {
         if (this.delegate.getShell() == null) {
            return null;
         }

         this.processHandle.setProcess(null);
         return this.commandFactory.create(cause, this.delegate, this, this.uiContext, this.filter);
      }, this.uiContext);
   }

   /**
    * Rebuilds the whole cached output into the text area: commands as info text, markup entries
    * through ANSI parsing, and other lines through LineFormatter, using the warning colour for
    * errors. Holding the lines lock stops appendEntry from changing the list in the middle of a
    * render.
    */
   public void renderTo(StyledText textArea) {
      synchronized(this.lines) {
         AnsiFormat msb = new AnsiFormat();
         final StyledAppender commentStyle = new StyledAppender(msb, ThemeColors.warning);
         final StyledAppender commandStyle = new StyledAppender(msb, null);
         if (this.truncated) {
            msb.appendInfo("<older lines skipped>");
            msb.newLines(1);
         }

         Iterator iterator = this.lines.iterator();

         while(iterator.hasNext()) {
            OutputLine entry = (OutputLine)iterator.next();
            String line = entry.getText();
            if (entry.isCommand()) {
               msb.appendInfo(line);
            } else if (entry.isMarkup()) {
               AnsiFormat.appendAnsi(line, msb);
            } else {
               LineFormatter.INSTANCE.append(line, entry.isError() ? commentStyle : commandStyle);
            }

            msb.newLines(1);
         }

         msb.applyTo(textArea);
      }
   }

   /**
    * True when any cached entry is not a command line, that is, when real output was captured.
    */
   public boolean hasVisibleLines() {
      synchronized(this.lines) {
         Iterator iterator = this.lines.iterator();

         OutputLine entry;
         do {
            if (!iterator.hasNext()) {
               return false;
            }

            entry = (OutputLine)iterator.next();
         } while(entry.isCommand());

         return true;
      }
   }

   private void addCommandLine(String line) {
      this.appendEntry(new OutputLine(line, false, true, false));
   }

   /**
    * Stripping follows the setting at the moment a line is added, so lines already cached are not
    * reprocessed.
    */
   private void addLine(String line, boolean error) {
      if (IGNORE_ANSI_PROP.getValue()) {
         line = StringHelpers.stripAnsiColors(line);
      }

      this.appendEntry(new OutputLine(line, error, false, false));
   }

   /**
    * The delegate receives every entry, including ones the cache later drops, and it is called
    * outside the lines lock.
    */
   private void appendEntry(@NotNull OutputLine entry) {
      this.delegate.addEntry(entry);
      synchronized(this.lines) {
         this.lines.add(entry);

         // Drop the oldest lines beyond the cache limit.
         while(this.lines.size() > this.maxLines) {
            this.lines.remove(0);
            this.truncated = true;
         }
      }
   }

   /**
    * Removes the prefix and the surrounding whitespace, so "warning:  x " gives "x".
    */
   private String stripPrefix(String line, String prefix) {
      return line.substring(prefix.length()).trim();
   }
}

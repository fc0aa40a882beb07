/*
 * Drops stderr progress lines that match the optional filter, then records the rest through the
 * parent recorder. A line the isWarning hook flags gets a "warning: " prefix first. Lines starting
 * with "fatal: " or "error: " are then reported as errors with the prefix cut off. Any other line
 * counts as a warning and is reported, without its prefix, only when logWarnings is set.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitOutputHandler extends CommandOutputRecorder {
  private final OutputCallback progressFilter;
  private final boolean logWarnings;

  public GitOutputHandler(@NotNull CommandListener listener, @Nullable OutputCallback progressFilter) {
    this(listener, progressFilter, false);
  }

  public GitOutputHandler(@NotNull CommandListener listener, @Nullable OutputCallback progressFilter, boolean logWarnings) {
    super(listener);

    this.progressFilter = progressFilter;
    this.logWarnings = logWarnings;
  }

  @Override
  public void onErrorLine(@NotNull String errorLine) {
    if (isProgress(errorLine)) {
      return;
    }

    // The startsWith test keeps a line that already has the prefix from getting it twice.
    if (!errorLine.startsWith("warning: ") && isWarning(errorLine)) {
      errorLine = "warning: " + errorLine;
    }

    super.onErrorLine(errorLine);

    if (handlePrefixed(errorLine, "fatal: ")) {

    } else if (handlePrefixed(errorLine, "error: ")) {

    } else {
      if (errorLine.startsWith("warning: ")) {
        errorLine = errorLine.substring("warning: ".length());
      }
      if (logWarnings) {
        reportWarning(errorLine);
      }
    }
  }

  /**
   * Hook for subclasses; this class never flags a line as a warning.
   */
  protected boolean isWarning(final String message) {
    return false;
  }

  public boolean isProgress(final String message) {
    return progressFilter != null && progressFilter.handleLine(message);
  }

  private boolean handlePrefixed(String errorLine, String prefix) {
    if (errorLine.startsWith(prefix) == false)
      return false;

    reportError(errorLine.substring(prefix.length()));

    return true;
  }
}

/*
 * Turns git output lines into one combined progress display, with a maximum of 100 per parser.
 * Each line loses a "remote: " prefix, one terminal erase sequence and surrounding whitespace,
 * then goes to the parsers in order, and only the first that accepts it counts. A blank line right
 * after a handled line is reported as handled.
 */
package norterex;

public final class CombinedProgressParser implements OutputCallback {
  private static final JdkLogger log = LoggerFactory.getLogger("git.parseProgress");

  private final ProgressDisplay listener;
  private final ProgressLineParser[] parsers;

  private int total;
  private boolean inProgress;

  public CombinedProgressParser(ProgressDisplay listener, String firstPrefix, String... prefixes) {
    this.listener = listener;

    parsers = new ProgressLineParser[prefixes.length + 1];

    parsers[0] = new ProgressLineParser(firstPrefix);
    for (int ix = 0; ix < prefixes.length; ix++) {
      String prefix = prefixes[ix];
      parsers[ix + 1] = new ProgressLineParser(prefix);
    }
  }

  public boolean handleLine(String line) {
    if (line.startsWith("remote: ")) {
      line = line.substring("remote: ".length());
    }

    // strip the terminal "erase to end of line" escape sequence
    if (line.endsWith("" + (char) 27 + (char) 91 + (char) 75)) {
      line = line.substring(0, line.length() - 3);
    } else if (line.startsWith("" + (char) 27 + (char) 91 + (char) 75)) {
      line = line.substring(3);
    }

    line = line.trim();

    if (inProgress && line.isEmpty()) {
      return true;
    }

    boolean handled = false;
    for (ProgressLineParser parser : parsers) {
      int oldPercentage = parser.getPercent();

      if (parser.parse(line)) {
        int newPercentage = parser.getPercent();
        if (newPercentage > oldPercentage) {
          if (DebugFlags.progress) {
            log.debug(oldPercentage + " -> " + newPercentage + ": " + line);
          }

          // Only percentage gains are added. For example, with three parsers the maximum is 300,
          // and a parser moving from 20 to 35 adds 15 to total.
          total += newPercentage - oldPercentage;

          int max = parsers.length * 100;
          listener.setProgress(Math.min(total, max), max);
        }
        listener.setText(line);

        handled = true;
        break;
      }
    }

    // An unparsed line clears the flag, so a blank line after it is no longer swallowed.
    inProgress = handled;
    return handled;
  }
}

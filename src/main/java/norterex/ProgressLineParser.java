/*
 * Reads a completion percentage from lines that begin with a fixed prefix and stores the latest
 * value for getPercent.
 */
package norterex;

final class ProgressLineParser {
  private final static JdkLogger log = LoggerFactory.getLogger("norterex.operation.progress");

  private final String prefix;

  private int percent;

  public ProgressLineParser(String prefix) {
    this.prefix = prefix;
  }

  /**
   * Returns false only when the prefix is missing. A prefixed line without '%' right after its
   * leading digits returns true and leaves percent unchanged. For example, "Checking out files:
   * 45% (9/20)" stores 45, "%" alone stores 0, and 150% is logged and capped at 100.
   */
  public boolean parse(String line) {
    if (line.startsWith(prefix) == false)
      return false;

    String text = line.substring(prefix.length());
    text = StringHelpers.trimToEmpty(text);

    boolean in_percentage = false;
    StringBuilder digits = new StringBuilder(text.length());

    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '%') {
        in_percentage = true;
        break;
      }
      if (Character.isDigit(c) == false)
        break;

      digits.append(c);
    }

    if (in_percentage == false)
      return true;

    // A digit run too long for an int makes parseInt throw NumberFormatException.
    int percent = (digits.length() > 0) ? Integer.parseInt(digits.toString()) : 0;
    if (percent < 0)
      throw new WrappedException("Could not parse line " + "'" + line + "'");

    if (percent > 100) {
      log.warn("Progress '" + percent + "' reported.");
      percent = 100;
    }

    this.percent = percent;
    return true;
  }

  public int getPercent() {
    return percent;
  }
}

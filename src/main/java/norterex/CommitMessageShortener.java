/*
 * Reduces a commit message to a single line and cuts it at a length limit. Blank lines are
 * dropped, tabs become spaces, and the remaining lines are joined with a configurable separator.
 * The limits and the stop-at-first-blank-line switches are read from configuration once, when the
 * class loads. Short, single-line and explicit-size results use the short title switch, while
 * medium results use their own switch.
 */
package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitMessageShortener {
  public final static int shortLimit = new ShortLimitProperty().getInt();

  public final static String lineFeedSymbol = new LineFeedSymbolProperty().getString();

  private static final int mediumLimit = new MediumLimitProperty().getInt();
  private static final boolean shortOnlyTitle = new ShortOnlyTitleProperty().getBoolean();
  private static final boolean mediumOnlyTitle = new MediumOnlyTitleProperty().getBoolean();

  @NotNull
  public static String toShortMessage(@NotNull String fullMessage){
    return shorten(fullMessage, shortLimit);
  }

  @NotNull
  public static String toMediumMessage(@NotNull String fullMessage){
    return shortenLines(fullMessage, mediumLimit, mediumOnlyTitle);
  }

  @NotNull
  public static String toSingleLine(@NotNull String fullMessage){
    // A fixed 512-character limit that ignores configuration, though the short title switch still
    // applies.
    return shorten(fullMessage, 512);
  }

  @NotNull
  public static String shorten(@NotNull String fullMessage, int targetSize){
    return shortenLines(fullMessage, targetSize, shortOnlyTitle);
  }

  @Nullable
  public static String shortenNullable(@Nullable String fullMessage, int targetSize){
    return fullMessage != null ? shorten(fullMessage, targetSize) : null;
  }

  private static String shortenLines(@NotNull String fullMessage, int targetSize, boolean onlyTitle){
    Check.check(targetSize > 3);  // the '...' uses 3 characters
    StringBuilder ret = new StringBuilder(fullMessage.length());
    BufferedReader r = new BufferedReader(new StringReader(fullMessage));
    try{
      String line = r.readLine();
      while (line != null){
        String trimmed = StringHelpers.trimChars(line, "", "\t ");
        // A blank line ends the result only after something has been appended, so leading blank
        // lines are skipped. With the switch on, "Fix bug\n\nDetails" gives "Fix bug"; with it
        // off, the two lines are joined by the separator.
        if (trimmed.length() == 0){
          if (ret.length() > 0 && onlyTitle){
            break;
          }
        } else{
          String withoutTabs = StringHelpers.replaceAll(trimmed, "\t", " ");
          if (ret.length() > 0){
            ret.append(lineFeedSymbol);
          }
          ret.append(withoutTabs);
        }
        line = r.readLine();
      }
    }catch(IOException x){
      throw new WrappedException("error parsing: " + fullMessage, x);
    }

    // The cut keeps targetSize characters and then appends the dots, so a cropped result is
    // targetSize + 3 long; "Hello world" at 5 gives "Hello...".
    if (ret.length() > targetSize){  // crop at targetSize and add dots
      ret.setLength(targetSize);
      ret.append("...");
    }
    return ret.toString();
  }
}

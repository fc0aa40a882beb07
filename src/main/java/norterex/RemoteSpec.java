/*
 * Immutable remote description: a name, an optional label and a URL parsed once in the
 * constructor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RemoteSpec {

  ////...................................................................fields

  private final String name;
  /**
   * May be null, unlike the name.
   */
  private final String label;
  private final ParsedUrl parsedUrl;

  ////................................................................ instance

  public RemoteSpec(@NotNull String name, @NotNull String url, @Nullable String expectedScheme, @Nullable String expectedLabel, @Nullable String label) throws RemoteFormatException {
    this.name = name;
    this.label = label;
    // ParsedUrl.parse receives the expected scheme and label; if it throws RemoteFormatException,
    // no RemoteSpec is created.
    parsedUrl = ParsedUrl.parse(url, expectedScheme, expectedLabel);
  }

  ////////////////////////////////////////////////////////////////////////////////
  // public
  ////////////////////////////////////////////////////////////////////////////////

  @NotNull
  public String getName() {
    return name;
  }

  @Nullable
  public String getLabel() {
    return label;
  }

  @NotNull
  public ParsedUrl getParsedUrl() {
    return parsedUrl;
  }

}

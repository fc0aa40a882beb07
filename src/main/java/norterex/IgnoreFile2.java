package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Ignore-pattern file; all behaviour comes from PatternEntry.
 */
public class IgnoreFile2 extends PatternEntry {
  public IgnoreFile2() {
  }

  public IgnoreFile2(@NotNull String path) {
    super(path);
  }
}

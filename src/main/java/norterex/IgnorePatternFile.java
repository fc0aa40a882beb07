/*
 * Pattern entry of an ignore file, created empty or with its path.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class IgnorePatternFile extends PatternEntry {
  public IgnorePatternFile() {
  }

  public IgnorePatternFile(@NotNull String path) {
    super(path);
  }
}

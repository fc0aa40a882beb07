/*
 * A line whose pattern is a path. Comments, empty lines and paths with "." or ".." before their
 * last segment parse to no pattern.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PathLine extends IgnoreLine {
  public PathLine() {
  }

  public PathLine(GlobPattern pattern) {
    super(pattern);
    this.setText(pattern.toString());
  }

  @Override
  @Nullable
  protected GlobPattern parsePattern(@NotNull String textPattern) {
    String trimmed = textPattern.trim();
    return this.isValidPath(trimmed)?new GlobPattern(trimmed):null;
  }

  @Override
  public void refreshText() {
    // Needs a non-null pattern; a PathLine built with the no-argument constructor has none until
    // setText gives it one.
    this.text = this.pattern.getText();
  }

  // Rejects comments, empty lines and "." or ".." in any but the last segment.
  private boolean isValidPath(String text) {
    if(text.length() > 0 && !text.startsWith("#")) {
      // remaining counts the segments after the current one. For "a/../b", ".." still has one
      // segment after it and is rejected, while "a/.." passes.
      int remaining = PathUtils.countSegments(text);

      for(String segment : (Iterable<String>)PathUtils.segmentsOf(text)) {
        --remaining;
        if(remaining > 0 && ("..".equals(segment) || ".".equals(segment))) {
          return false;
        }
      }

      return true;
    } else {
      return false;
    }
  }
}

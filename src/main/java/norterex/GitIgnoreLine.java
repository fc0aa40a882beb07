package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One line of a .gitignore file as read and written by {@link IgnoreFile}; blank lines and
 * # comments keep their text but hold no pattern.
 */
public class GitIgnoreLine extends IgnoreLine {

  public GitIgnoreLine(@NotNull String text) {
    setText(text);
  }

  @Override
  @Nullable
  protected GlobPattern parsePattern(@NotNull String text) {
    String trimmed = text.trim();
    return trimmed.length() > 0 && !trimmed.startsWith("#") ? new GlobPattern(trimmed) : null;
  }

  @Override
  public void refreshText() {
    if (this.pattern != null) {
      this.text = this.pattern.getText();
    }
  }
}

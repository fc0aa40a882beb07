/*
 * Base for one line of a pattern file, holding its text and its parsed pattern. setText parses the
 * text through the subclass's parsePattern, and refreshText rebuilds the text from the pattern.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class IgnoreLine {
  protected GlobPattern pattern;
  protected String text;

  public abstract void refreshText();

  @Nullable
  protected abstract GlobPattern parsePattern(@NotNull String text);

  protected IgnoreLine() {
    this.pattern = null;
  }

  public IgnoreLine(GlobPattern pattern) {
    this.pattern = pattern;
  }

  @Override
  public String toString() {
    return this.getText();
  }

  public byte[] toBytes(LineEndingPolicy lineEndingStyle) throws CommitWalkException {
    return lineEndingStyle.encode(this.getText());
  }

  @NotNull
  public String getText() {
    if(this.text == null) {
      // Unset text reads as an empty string, so toString and toBytes never see null.
      return "";
    } else {
      return this.text;
    }
  }

  public void setText(@NotNull String _text) {
    // A text that does not parse leaves the pattern null while the text is still stored.
    this.pattern = this.parsePattern(_text);
    this.text = _text;
  }

  @Nullable
  public GlobPattern getPattern() {
    return this.pattern;
  }

  public boolean hasSamePattern(@NotNull IgnoreLine otherLine) {
    GlobPattern p = otherLine.getPattern();
    // Two lines match when both patterns are null, or when both patterns have equal text.
    return this.pattern == null?p == null:(p == null?false:this.pattern.getText().equals(p.getText()));
  }
}

/*
 * Colors text ranges for the line-length guides. A range with a value gets the owner's guide color
 * as its foreground, and a range without one falls back to the default color.
 */
package norterex;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.Nullable;

class ForegroundStyleAdapter extends StyledAdapter<StyledValue> {

  final LineLengthGuides owner;

  ForegroundStyleAdapter(final LineLengthGuides owner, final StyledText text) {
    super(text);
    this.owner = owner;
  }

  @Override
  protected StyledValue adapt(final StyledValue value) {
    // Values need no conversion, so they are passed through unchanged.
    return value;
  }

  @Override
  protected void applyForeground(
    final StyleRange range,
    final @Nullable StyledValue line
    ) {
    if (line != null) {
      range.foreground = owner.getGuideColor();
    } else {
      range.foreground = null;
    }
  }
}

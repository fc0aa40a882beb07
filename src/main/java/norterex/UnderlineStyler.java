/*
 * Maps each spell check item to a start-to-end TextRange. A range is styled with an underline in
 * the given color when it has an item, and its underline is cleared when it has none.
 */
package norterex;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.Nullable;

class UnderlineStyler extends RangeStyler {
	final Color underlineColor;
	final SpellCheckUnderliner owner;

	UnderlineStyler(SpellCheckUnderliner owner, StyledText textWidget, Color underlineColor) {
		super(textWidget);
		this.owner = owner;
		this.underlineColor = underlineColor;
	}

	protected TextRange toRange(SpellCheckItem item) {
		return new TextRange(item.getStart(), item.getEnd());
	}

	protected void applyStyle(StyleRange range, @Nullable SpellCheckItem item) {
		if (item != null) {
			range.underline = true;
			range.underlineStyle = 2;
			range.underlineColor = underlineColor;
		} else {
			range.underline = false;
			range.underlineStyle = 0;
			range.underlineColor = null;
		}
	}

	/**
	 * The Object overrides cast and delegate, so each item passed in must be a SpellCheckItem or
	 * null.
	 */
	protected @Override void applyStyle(StyleRange range, @Nullable Object item) {
		applyStyle(range, (SpellCheckItem)item);
	}

	protected @Override TextRange toRange(Object item) {
		return toRange((SpellCheckItem)item);
	}
}

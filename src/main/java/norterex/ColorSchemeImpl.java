/*
 * Abstract color scheme that looks up category colors in a ColorTheme and takes its background
 * from the display's system list color, while supplying no highlight for any cell.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ColorSchemeImpl extends ColorBase implements RefChangeListener {

	private final ColorTheme colors;

	protected ColorSchemeImpl (@NotNull ColorTheme theme, @NotNull ColorSettings renderer) {
		super(renderer);
		this.colors = theme;
	}

	@NotNull
	@Override
	public Color getColor (@NotNull StyleKey category) {
		return colors.colorFor(category);
	}

	@NotNull
	@Override
	public Color getBackground () {
		return settings.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
	}

	@Nullable
	@Override
	public Color getHighlight (@NotNull GraphCell cell, boolean hasFocus) {
		// Null means no highlight, whatever the cell or focus.
		return null;
	}
}

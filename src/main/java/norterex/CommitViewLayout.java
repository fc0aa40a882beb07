package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * Specialized layout for the CommitView.
 */
class CommitViewLayout extends Layout {
	private final Control text;
	private final Composite container;
	private int margin;
	private int gap;
	private Point textSize;
	private Point squashSize;
	private Point signoffSize;
	private Point bypassSize;
	private Point panelSize;
	private Point commitSize;
	private Point optionsSize;
	final CommitView owner;

	/**
	 * @param owner     The CommitView
	 * @param text      The commit message control
	 * @param container The Composite used as the view panel
	 */
	public CommitViewLayout(CommitView owner, Control text, Composite container) {
		this.owner = owner;
		this.text = text;
		this.container = container;
	}

	@Override
	protected Point computeSize(Composite composite, int width, int height, boolean flush) {
		updateSizes(flush);

		// For example, with margin 5, text 200, the widest checkbox 150, options 40, panel 300 and
		// button 80, the width is 5 + max(200, 195, 185) + 5 = 210.
		int computedWidth = margin
				+ Sizes.max(
				textSize.x,
				Sizes.max(
						squashSize.x,
						signoffSize.x,
						bypassSize.x) + margin + optionsSize.x,
				panelSize.x / 3 + margin + commitSize.x)
				+ margin;

		// All three checkbox rows are included, even hidden ones.
		int computedHeight = gap
				+ textSize.y
				+ gap
				+ Math.max(squashSize.y + gap + signoffSize.y + gap + bypassSize.y, optionsSize.y)
				+ gap
				+ Math.max(panelSize.y, commitSize.y)
				+ gap;

		return new Point(computedWidth, computedHeight);
	}

	@Override
	protected void layout(Composite composite, boolean flush) {
		updateSizes(flush);
		Rectangle bounds = composite.getClientArea();

		// The button row takes the height of the taller of the options panel and the commit
		// button.
		int buttonHeight = Math.max(panelSize.y, commitSize.y);
		int bottom = bounds.y + bounds.height;

		// bottom rows: checkboxes and author link
		bottom = layoutRow(owner.bypassHookCheck, bypassSize, bounds, bottom);
		bottom = layoutRow(owner.signoffCheck, signoffSize, bounds, bottom);
		bottom = layoutRow(owner.squashCheck, squashSize, bounds, bottom);
		if (owner.authorLink.getControl().isEnabled()) {
			// The author link is aligned to the bottom right, and the rows above must start at or
			// above its top edge.
			int linkTop = bounds.y + bounds.height - gap - optionsSize.y;
			Layouts.place(bounds.x + bounds.width - margin - optionsSize.x, linkTop,
						  optionsSize.x, optionsSize.y, owner.authorLink.getControl());
			bottom = Math.min(bottom, linkTop);
		} else {
			// The disabled link is moved above the client area, out of sight.
			Layouts.place(0, -optionsSize.y, optionsSize.x, optionsSize.y, owner.authorLink.getControl());
		}

		// row above: options panel and Commit button
		bottom = bottom - (gap + buttonHeight);
		// the commit button at the right edge of the panel
		Layouts.place(owner.commitButton, commitSize.x, commitSize.y,
					  bounds.x + bounds.width - margin - commitSize.x, bottom,
					  commitSize.x, buttonHeight,
					  false, false, false, false);

		// the options panel takes the width left of the Commit button
		int linkWidth = bounds.width - 3 * margin - commitSize.x;
		// The options panel gets the width left of the button after three margins, for example 400
		// - 15 - 80 = 305.
		Layouts.place(owner.optionsPanel,
					  Math.max(panelSize.x / 3, linkWidth), panelSize.y,
					  bounds.x + margin, bottom,
					  linkWidth, buttonHeight,
					  true, false, false, false);

		// top row: commit message area
		Layouts.place(this.text, bounds.width, bottom - gap,
					  bounds.x, bounds.y, bounds.width, bottom - gap,
					  true, true, true, true);
	}

	/**
	 * Updates the measured sizes of the managed controls used.
	 *
	 * @param flush Whether previously computed sizes should be ignored
	 */
	private void updateSizes(boolean flush) {
		textSize = measure(textSize, this.text, flush);
		squashSize = measure(squashSize, owner.squashCheck.getControl(), flush);
		signoffSize = measure(signoffSize, owner.signoffCheck.getControl(), flush);
		bypassSize = measure(bypassSize, owner.bypassHookCheck.getControl(), flush);
		panelSize = measure(panelSize, owner.optionsPanel, flush);
		commitSize = measure(commitSize, owner.commitButton, flush);
		optionsSize = measure(optionsSize, owner.authorLink.getControl(), flush);
		int scale = Composites.getScaleFactor(container);
		// The commit button is at least 80 pixels wide per DPI scale unit.
		commitSize.x = Math.max(commitSize.x, 80 * scale);
		margin = Metrics.getInstance().getTextSpacing() * scale;
		gap = Metrics.getInstance().getPadding() * scale;
	}

	/**
	 * Retrieves or measures the size of the given control.
	 *
	 * @param oldSize The previous size or null if none has been computed
	 * @param control The control to measure
	 * @param flush   Whether a previous result should be ignored
	 * @return The size of the control
	 */
	private Point measure(Point oldSize, Control control, boolean flush) {
		// Cached sizes are reused unless flush is set or no size has been measured yet.
		return oldSize == null || flush ? Layouts.measure(control, flush) : oldSize;
	}

	/**
	 * Places a single checkbox row above the given bottom edge, or moves the
	 * checkbox out of sight if it is hidden.
	 *
	 * @param check  The checkbox to place
	 * @param size   The layout size of this checkbox
	 * @param bounds The bounds in which the controls are placed horizontally
	 * @param bottom The bottom edge of the previous row
	 * @return The top edge of this row, or bottom if the checkbox is hidden
	 */
	private int layoutRow(AgreementEditor check, Point size, Rectangle bounds, int bottom) {
		if (check.isVisible()) {
			bottom = bottom - (gap + size.y);
			Layouts.place(check.getControl(), size.x, size.y,
						  bounds.x + margin, bottom, bounds.width - 2 * margin, size.y,
						  true, false, false, false);
		} else {
			// A hidden checkbox is moved above the client area and takes no vertical space.
			Layouts.place(0, -size.y, size.x, size.y, check.getControl());
		}
		return bottom;
	}
}

/*
 * Lays out a toolbar panel: the current toolbar item, if there is one, fills a padded strip across
 * the top, and the wrapped content composite fills the area below it. computeSize measures every
 * item to find the tallest row height and stores it for layout. A size computation must therefore
 * run before layout for the strip height to be current.
 */
package norterex;

import java.util.Iterator;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

class BarLayout extends Layout {
  /**
   * Display scale factor; gap, margin and padding are multiplied by it once, in the constructor.
   */
  private final int scale;
	private final int gap;
	private final int margin;
	private final int padding;

	private int rowHeight;
  final Composite composite;
  final ToolbarPanel model;

	BarLayout(final ToolbarPanel model,Composite composite) {
		this.model = model;
		this.composite = composite;

		scale = Composites.getScale(model.parent);
		gap = Spacing.getInstance().getGap() * scale;
		margin = Spacing.getInstance().getMargin() * scale;
		padding = Spacing.getInstance().getPadding() * scale;
	}

	protected Point computeSize(Composite composite,int wHint,int hHint,boolean changed) {
		Point preferredSize = Layouts.computeSize(this.composite,changed);
		int width = 0;
		rowHeight = 0;

		for (Iterator it = model.items.iterator();it.hasNext();) {
			ToolbarItem item = (ToolbarItem)it.next();
			// Each item gets the spacing values before it is measured, because its size methods
			// read them.
			item.extraWidth = gap;
			item.gap = margin;
			item.vertical = changed;

			Point sp = item.computeSize();
			width = Math.max(width,sp.x);
			rowHeight = Math.max(rowHeight,sp.y);
		}

		if (model.currentItem == null) {
			return preferredSize;
		}

		// Example: the widest item is 120 wide, the tallest is 20 high, padding is 4 and the
		// content is 100 by 300, giving 120 by 328.
		return new Point(Math.max(width,preferredSize.x),rowHeight + 2 * padding + preferredSize.y);
	}

	protected void layout(Composite composite,boolean changed) {
		Point size = composite.getSize();

		int yOffs = 0;
		if (model.currentItem != null) {
			int width = size.x - 2 * padding;

			model.currentItem.left = 0;
			model.currentItem.right = width;
			model.currentItem.vertical = changed;
			model.currentItem.height = rowHeight;

			model.currentItem.composite.setBounds(padding,padding,width,rowHeight);
			model.currentItem.refresh();

			// The content starts below the strip and the padding above and below it.
			yOffs = rowHeight + 2 * padding;
		}

		this.composite.setBounds(0,yOffs,size.x,size.y - yOffs);
	}
}

/*
 * Places a details panel's content: the given control at top left, the info text to its right and
 * the body text below both. All measurements use the control's preferred size, taken once at
 * construction, a 5-pixel margin, a 10-pixel gap and a minimum text width of 100 character widths.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.SWT;

class ContentLayout extends Layout
{
	final AbstractCommitDetailsPanel owner;
	final Control control;
	private final Point controlSize;
	private final int smallGap, gap;
	private final int minWidth;

	ContentLayout( AbstractCommitDetailsPanel detailsPanel, Control c )
	{
		this.owner = detailsPanel;
		this.control = c;
		this.controlSize = Layouts.getPreferredSize( this.control );
		this.smallGap = 5;
		this.gap = ( this.smallGap * 2 );
		this.minWidth = 100 * Composites.getCharWidth( owner.contentComposite );
	}

	@Override
	protected Point computeSize( Composite composite, int wHint, int hHint, boolean changed )
	{
		int width, height;
		// With no width to wrap against, or with a fixed height, no text is measured: a 32x32
		// control with minWidth 700 gives 32+700+20 = 752 by 52.
		if( wHint == -1 || hHint != -1 )
		{
			width = controlSize.x + minWidth
					+ gap * 2;
			height = controlSize.y + gap * 2;

		}
		else
		{
			final Point infoSize = owner.infoText.computeSize( Math.max( wHint - controlSize.x - gap - gap, minWidth ), SWT.DEFAULT );
			Point bodySize = ( owner.bodyText.computeSize( wHint - smallGap * 2, hHint ) );
			// Adds the 5-pixel side margins to the wider of the top row and the body.
			width = Math.max( controlSize.x + gap + infoSize.x, bodySize.x ) + smallGap * 2;
			height = Math.max( controlSize.y, infoSize.y ) + bodySize.y + gap * 2;
		}
		return new Point( width, height );
	}

	@Override
	protected void layout( Composite composite, boolean changed )
	{
		final Rectangle clientArea = composite.getClientArea();
		// An empty client area leaves the children where they are.
		if( clientArea.width == 0 || clientArea.height == 0 )
		{
			return;
		}

		final Point infoSize = owner.infoText.computeSize( Math.max( clientArea.width - controlSize.x - gap - gap, minWidth ), SWT.DEFAULT );
		int infoY = Math.max( controlSize.y, infoSize.y );
		int bodyWidth = Math.max( clientArea.width - smallGap * 2, minWidth );
		Point bodySize = ( owner.bodyText.computeSize( bodyWidth, SWT.DEFAULT ) );

		Layouts.setBounds( clientArea.x + smallGap, clientArea.y + smallGap, controlSize.x, controlSize.y, control );
		Layouts.setBounds( clientArea.x + controlSize.x + smallGap + gap, clientArea.y + smallGap, infoSize.x, infoSize.y, owner.infoText );
		// The body starts one gap below the taller of the control and the info text and stretches
		// to the remaining height, but never gets narrower or shorter than its measured size.
		Layouts.setBounds( clientArea.x + smallGap, clientArea.y + smallGap + infoY + gap, Math.max( bodyWidth, bodySize.x ), Math.max( clientArea.height - infoY - gap - gap, bodySize.y ),
			owner.bodyText );
	}
}

/*
 * Painter base that decides once per paint pass whether any cells are drawn. beginPaint reads the
 * compact and hidden-cells options, stores the outcome in skipPaint, and either returns a fixed
 * result or hands over to doPaint. paintCell later checks that flag before delegating to
 * doPaintCell. Both entry points are final, so subclasses supply only the do methods, and
 * beginPaint must run before paintCell for the flag to reflect the current options.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

public abstract class GuardedPainter extends Painter
{
	/**
	 * Set by each beginPaint call and read by every following paintCell call until the next
	 * beginPaint.
	 */
	private boolean skipPaint;
	
	@NotNull
	protected abstract PaintResult doPaint( @NotNull GraphModel graphModel, int height, boolean prepare, org.eclipse.swt.graphics.GC gc, Display display, Event event );
	
	protected abstract void doPaintCell( GraphRow row, @NotNull GraphModel graphModel, int preferredWidth, int availableWidth, int x, int y, int paintHeight, int top,
		boolean errorState, boolean hasFocus, boolean paintVisible, Color validityStyle, Color borderColor,
		org.eclipse.swt.graphics.GC gc, Display display, Event event );

	@NotNull
	@Override
	protected final PaintResult beginPaint( final @NotNull GraphModel graphModel, final int height, boolean prepare,
		org.eclipse.swt.graphics.GC gc, Display display, Event event )
	{
		final boolean compact = GraphPaintOptions.COMPACT.isSet();
		
		skipPaint =
			(
				GraphPaintOptions.CELLS_HIDDEN.isSet()
				||
				compact
			);
		
		// In compact mode only a fixed height is reported and no cells are painted
		if ( compact )
		{
			return new PaintResult( 10 );
		}

		final PaintResult result = doPaint( graphModel, height, prepare, gc, display, event );
		
		return result;
	}

	@Override
	protected final void paintCell( final GraphRow row, final @NotNull GraphModel graphModel, final int preferredWidth, final int availableWidth, final int x, final int y, final int paintHeight, final int top, final boolean errorState, final boolean hasFocus, final boolean paintVisible, final Color validityStyle, final Color borderColor, final org.eclipse.swt.graphics.GC gc, final Display display, final Event event )
	{
		if ( skipPaint )
			return;
		
		doPaintCell( row, graphModel, preferredWidth, availableWidth, x, y, paintHeight, top, errorState, hasFocus, paintVisible, validityStyle, borderColor, gc, display, event );
	}
}

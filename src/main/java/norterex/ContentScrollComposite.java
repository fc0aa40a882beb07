/*
 * Scrolled composite whose preferred size ignores its content: it returns the hints it is given,
 * using 200 for a default width and 100 for a default height.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

class ContentScrollComposite extends ScrolledComposite
{
	final AbstractCommitDetailsPanel owner;

	ContentScrollComposite( AbstractCommitDetailsPanel detailsPanel, Composite original, int s )
	{
		super( original, s );
		this.owner = detailsPanel;
	}

	@Override
	public Point computeSize( int wHint, int hHint, boolean changed )
	{
		if( wHint == SWT.DEFAULT )
		{
			wHint = 200;
		}
		if( hHint == SWT.DEFAULT )
		{
			hHint = 100;
		}
		return new Point( wHint, hHint );
	}
}

/*
 * Focusable pane that builds the details panel's control inside a bordered container and records
 * which controls take focus. The first collected control becomes the only primary focus target and
 * the rest become extra focus controls. wrapComposite fills both sets, so the getters need the
 * control to be built first.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class PageWrapper extends FocusablePane
{
	final AbstractCommitDetailsPanel owner;

	private Control primaryControl;
	private Set extraControls;

	PageWrapper( AbstractCommitDetailsPanel owner, String title, String helpId, FocusGroupTracker tracker )
	{
		super( title, helpId, tracker );
		this.owner = owner;
	}

	@NotNull
	protected Composite wrapComposite( @NotNull Composite parent )
	{
		BorderedComposite composite = BorderedComposite.create( parent );

		Iterator i = Composites.collectControls( owner.createControl( composite.getContainer() ), true ).iterator();
		// At least one control must exist to act as the primary focus target.
		Assertions.assertTrue( i.hasNext() );
		this.primaryControl = (Control)i.next();
		this.extraControls = new HashSet();
		while( i.hasNext() )
		{
			Control control = (Control)i.next();
			this.extraControls.add( control );
		}

		// Clears the panel's content as soon as its controls exist.
		owner.setContent( null, true );

		return composite.getBorderedComposite();
	}

	@Override
	protected Set getFocusableControls()
	{
		return Collections.singleton( primaryControl );
	}

	@Override
	protected Set getExtraFocusControls()
	{
		return Collections.unmodifiableSet( extraControls );
	}

	@Override
	@NotNull
	protected Control buildControl( @NotNull Composite parent )
	{
		return wrapComposite( parent );
	}
}

/*
 * Branch filter that passes every query and filter change to a single delegate and sends change
 * notifications to its registered listeners. The delegate must be set once through setDelegate
 * before any query, because the forwarding methods call it without checking.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ListenerHub implements BranchFilter
{
	private final ChangeNotifier listeners;

	private BranchFilterDelegate delegate;

	public ListenerHub()
	{
		listeners = new ChangeNotifier();
	}

	@Override
	public boolean isRefVisible( @NotNull BranchTreeRef ref )
	{
		return delegate.accepts( ref );
	}

	@Override
	public Boolean getBranchState( @NotNull BranchTreeGroup branch )
	{
		return delegate.resolve( branch );
	}

	@Override
	public boolean isBranchVisible( @NotNull BranchTreeGroup branch )
	{
		return delegate.contains( branch );
	}

	@Override
	public void applyFilter( @NotNull FilterState state )
	{
		delegate.onChanged( state );
		// Listeners are told of the change only after the delegate has applied the new state.
		fireChanged();
	}

	@Override
	public void setListener( @NotNull ObjectChangeListener listener )
	{
		listeners.addListener( listener );
	}

	public void setDelegate( @NotNull BranchFilterDelegate delegate )
	{
		Assertions.assertTrue( this.delegate == null );
		this.delegate = delegate;
	}

	public void fireChanged()
	{
		listeners.notifyListeners( this );
	}
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Connects a ListenerHub to a RefFilterModel so that the hub's queries and filter changes are
 * answered by the model, and model changes are re-fired through the hub.
 */
public final class HandlerBinding implements BranchFilterDelegate
{
	private final RefFilterModel model;

	/**
	 * The created binding is kept reachable only through the view's delegate and the model's
	 * listener.
	 */
	public static void bind( @NotNull ListenerHub view, @NotNull RefFilterModel model )
	{
		new HandlerBinding( view, model );
	}

	private HandlerBinding( @NotNull ListenerHub view, @NotNull RefFilterModel model )
	{
		this.model = model;

		// setDelegate asserts it is called once, so a hub can be bound to only one model.
		view.setDelegate( this );

		model.addChangeListener( selectionModel -> view.fireChanged() );
	}

	@Override
	public boolean accepts( @NotNull BranchTreeRef ref )
	{
		return model.isRefVisible( ref );
	}

	@Override
	public Boolean resolve( @NotNull BranchTreeGroup branch )
	{
		return model.getBranchState( branch );
	}

	@Override
	public boolean contains( @NotNull BranchTreeGroup branch )
	{
		return model.isBranchVisible( branch );
	}

	@Override
	public void onChanged( @NotNull FilterState state )
	{
		model.applyFilter( state );
	}
}

/*
 * Carries the arguments of one update request and, when run, passes them unchanged to the
 * handler's runUpdate.
 */
package norterex;

class OpenRepositoryCallback extends ExecuteCallbackTask
{
	final RepositoryFrame frame;
	final ClientEnvironmentConfig config;
	final UpdateRequest request;
	final DialogParent parent;
	final OpenRepositoryHandler owner;

	OpenRepositoryCallback( OpenRepositoryHandler owner, RepositoryFrame frame, ClientEnvironmentConfig config, UpdateRequest request, DialogParent parent )
	{
		this.owner = owner;
		this.frame = frame;
		this.config = config;
		this.request = request;
		this.parent = parent;
	}

	@Override
	protected void run()
	{
		// frame may be null here, as runUpdate accepts.
		owner.runUpdate( frame, config, request, parent );
	}
}

/*
 * Lists the remote's branches using the configured git executable, root path and credentials built
 * from that executable. It then passes the uri and refs to the listener. A failed listing
 * propagates as OperationFailedException before the callback is reached.
 */
package norterex;

import com.miratra.git.core.executable.CgGitExecutable;

import org.jetbrains.annotations.NotNull;

public final class ExecuteGitAction extends RemoteUriOperation {
	private final ClientEnvironmentConfig settings;
	private final OperationListener callback;

	public ExecuteGitAction ( @NotNull final RemoteUri remoteUri, @NotNull final OperationListener callback, @NotNull final ClientEnvironmentConfig settings ) {
		super ( remoteUri );

		this.callback = callback;
		this.settings = settings;
	}

	@Override
	protected void execute ( final RemoteUri uri, final ProgressDisplay context, final ProgressMonitor monitor ) throws OperationFailedException {
		final CgGitExecutable gitExecutable = settings.getGitExecutable();
		final RemoteRefs result = RepositoryNameUtils.runGitCommand ( uri, settings.getRootPath(), gitExecutable, new DefaultGitCredentials ( CgGitExecutable.asProvider ( gitExecutable ) ), monitor );

		// Reached only when the listing succeeded.
		callback.onGitResult ( uri, result );
	}
}

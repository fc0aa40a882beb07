/*
 * Resolves the remote URI as an SVN location, using the configured SVN options, and hands the
 * result to the listener.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ExecuteSvnAction extends RemoteUriOperation {
	private final ClientEnvironmentConfig settings;
	private final OperationListener callback;

	public ExecuteSvnAction ( @NotNull final RemoteUri remoteUri, @NotNull final OperationListener callback, @NotNull final ClientEnvironmentConfig settings ) {
		super ( remoteUri );

		this.callback = callback;
		this.settings = settings;
	}

	@Override
	protected void execute ( final RemoteUri uri, final ProgressDisplay context, final ProgressMonitor progressMonitor ) throws OperationFailedException {
		try {
			// The whole URL is wrapped as a log range before resolution, and the callback runs
			// only when resolution succeeds.
			final SvnLocationWithRevision result = RepositoryNameUtils.toLocation ( LogRange.of ( SvnUrls.fromRemoteUri ( uri ) ), settings );
			callback.onSvnResult ( result );
		} catch ( final GitSvnException e ) {
			// SVN failures are translated, so callers only have to handle OperationFailedException.
			throw ErrorTranslator.translate ( e );
		}
	}
}

/*
 * Creates or reuses the target directory and initializes a repository there, then applies a named
 * template when one is given. Failures are caught and passed as the message and exception for an
 * output session. The session result is combined with a step that sets the context's target, and
 * the returned handler runs that combined result on the event thread.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import com.miratra.q.io.PathUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InitRepositoryAction extends AbstractContextOperation {
	private static final JdkLogger LOG2 = LoggerFactory.getLogger ( "norterex.command.init" );
	@NotNull
	private final StoredRepository target;

	@Nullable
	private final String templateName;

	/**
	 * Supplies the dialog parent, the output sink, the environment factory, and the place where
	 * the new target is set.
	 */
	private final CloneContext context6;

	public InitRepositoryAction ( @NotNull final StoredRepository target, @Nullable final String templateName, @NotNull final CloneContext context6 ) {
		super ( new DialogSettings ( context6.getDialogParent() ) );

		this.target = target;
		this.templateName = templateName;
		this.context6 = context6;
	}

	@Override
	@Nullable
	protected Result execute ( @NotNull final ProgressDisplay settings, @NotNull final ProgressMonitor monitor, @NotNull final DialogParent parent ) {
		final OutputSink sink = context6.findBranch ( new TaskName ( "Init" ) );
		// Without a sink, nothing is created and no follow-up is returned.
		if ( sink == null ) {
			return null;
		}

		final Path path = target.getPath();
		LOG2.info ( "Init " + path );
		settings.setText ( "Initializing " + path );

		// Both stay null on success; the session is opened either way.
		OperationFailedException exception = null;
		String message = null;
		try {
			final ClientConfig config = new ClientConfig ( path );
			final Output output = sink.getSink();
			final ClientEnvironmentFactory clientEnvironmentFactory = context6.getClientEnvironmentFactory();
			createDirectory ( config, clientEnvironmentFactory, output );

			// Applied only after a successful init, in a second environment, and skipped for a
			// null or empty name.
			if ( !StringHelpers.isNullOrEmpty ( templateName ) ) {
				initWithTemplate ( config, templateName, clientEnvironmentFactory, output );
			}
		} catch ( final OperationFailedException e ) {
			exception = e;
			// A GitException is reported with a fixed cancellation text, while other failures use
			// their own message.
			if ( e instanceof GitException ) {
				message = "Operation cancelled.";
			} else {
				message = e.getMessage();
			}
		}

		// The target-setting step is combined with the session result whether or not init failed.
		final Result result = Result.combine ( sink.openSession ( message, exception ), handler -> context6.setTarget ( target ) );

		return handler -> {
			// A null combined result makes the handler do nothing.
			if ( result != null ) {
				result.runInEdt ( handler );
			}
		};
	}

	private void createDirectory ( @NotNull final ClientConfig config, @NotNull final ClientEnvironmentFactory clientEnvironmentFactory, @NotNull final Output output ) throws OperationFailedException {
		// The environment is closed after init, including when init throws.
		try (
				final RepositoryClientEnvironment environment = clientEnvironmentFactory.createClientEnvironment ( config ); ) {
			final Path clientPath = config.getPath();
			// An existing directory is reused; otherwise it is created, and failure to create it
			// raises an error showing its display path.
			if ( Files.isDirectory ( clientPath ) || PathUtils.createDirectories ( clientPath ) ) {
				final RepositoryInit repositoryInit = new RepositoryInit ( environment, clientPath );
				repositoryInit.init ( output.getListener() );
			} else {
				throw new OperationFailedException ( "Could not create directory '" + PathUtils.getDisplayPath ( clientPath ) + "'." );
			}
		}
	}

	private void initWithTemplate ( final ClientConfig config, final String templateName, @NotNull final ClientEnvironmentFactory clientEnvironmentFactory, @NotNull final Output monitor ) throws OperationFailedException {
		try (
				final RepositoryClientEnvironment environment = clientEnvironmentFactory.createClientEnvironment ( config ); ) {
			final RepositoryInitTemplate repositoryCreateTemplate = environment.getTemplateInit();
			repositoryCreateTemplate.apply ( templateName, monitor.getListener() );
		}
	}
}

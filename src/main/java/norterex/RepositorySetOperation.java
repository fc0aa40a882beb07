package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Defines the skeletal implementation of an operation which applies to a set of repositories.
 */
public abstract class RepositorySetOperation implements Operation {
	protected static final JdkLogger logger = LoggerFactory.getLogger("norterex.hg.operation");

	/**
	 * The set is copied, so later changes to the caller's set have no effect.
	 */
	private final Set repositories;

	protected RepositorySetOperation(@NotNull Set repositories) {
		this.repositories = new HashSet(repositories);
	}

	protected RepositorySetOperation(@NotNull RootedRepository repository) {
		this(Collections.singleton(repository));
	}

	@Override
	@NotNull
	public final Set getRepositoryNames() {
		return PathResolver.resolveAll(repositories);
	}

	/**
	 * Run this operation, which is specified by subclasses in terms of a single repository,
	 * for each of the repositories.
	 *
	 * @param provider     Opens the repository sessions.
	 * @param output       The globally shared data consumer.
	 * @param changeStatus The listener for change notifications.
	 * @param options      The options.
	 * @param monitor      The progress monitor.
	 * @return Always null.
	 * @throws norterex.OperationFailedException IO problems.
	 */
	public final Result execute(@NotNull RepositoryProvider provider,
								@NotNull Output output,
								@NotNull OperationChangeListener changeStatus,
								@NotNull ProgressDisplay options,
								@NotNull ProgressMonitor monitor)
		throws OperationFailedException {
		// RepositoryIterable receives the options, so the repositories visited depend on them as
		// well as on the set.
		RepositoryIterable repositories = new RepositoryIterable(this.repositories, options);
		for(RootedRepository repository : repositories) {
			// A session is opened per repository and always closed; an exception ends the loop for
			// the rest.
			RepositorySession session = provider.openSession(repository);
			try {
				// This is a data source covering the repository root.
				DataSource dataSource = new DataSourceImpl(repository, RepoPath.ROOT);
				process(dataSource, session, output, changeStatus, options, monitor);
			} finally {
				session.close();
			}
		}
		return null;
	}

	@Override
	public Result execute(@NotNull Object provider,
						  @NotNull Output output,
						  @NotNull OperationChangeListener changeStatus,
						  @NotNull ProgressDisplay options,
						  @NotNull ProgressMonitor monitor)
		throws OperationFailedException {
		return execute((RepositoryProvider)provider, output, changeStatus, options, monitor);
	}

	/**
	 * Execute the operation on a single repository.
	 *
	 * @param dataSource   The data source for the repository root.
	 * @param session      The repository session.
	 * @param output       The globally shared data consumer.
	 * @param changeStatus The listener for change notifications.
	 * @param options      The options.
	 * @param monitor      The progress monitor.
	 * @throws norterex.OperationFailedException IO problems.
	 */
	protected abstract void process(@NotNull DataSource dataSource,
									@NotNull RepositorySession session,
									@NotNull Output output,
									@NotNull OperationChangeListener changeStatus,
									@NotNull ProgressDisplay options,
									@NotNull ProgressMonitor monitor)
		throws OperationFailedException;
}

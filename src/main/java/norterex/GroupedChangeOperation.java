package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Defines the skeletal implementation of an operation which groups a collection
 * of changes by repository and processes the paths of each repository separately.
 */
public abstract class GroupedChangeOperation
	implements Operation {
	protected static final JdkLogger logger = LoggerFactory.getLogger("norterex.hg.operation");

	/**
	 * Each element must be a DataSource; the casts below fail otherwise.
	 */
	private final Collection changes;

	protected GroupedChangeOperation(@NotNull Collection changes) {
		this.changes = changes;
	}

	/**
	 * Duplicate names collapse, so two changes in one repository yield a single entry.
	 */
	@Override
	@NotNull
	public final Set getRepositoryNames() {
		Set set = new HashSet();
		Iterator i = changes.iterator();
		while(i.hasNext()) {
			DataSource customChange = (DataSource)i.next();
			RootedRepository repository = customChange.getRepository();
			// The set holds the root paths, as the refresh after the operation reads them.
			set.add(repository.getPath());
		}
		return set;
	}

	/**
	 * Run this operation for each repository that holds any of the changes,
	 * forwarding change notifications to the given listener.
	 *
	 * @param provider     Opens the repository sessions.
	 * @param output       The data consumer.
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
		// A map from repositories to their change lists.
		Map map = new HashMap();
		// Changes are grouped by repository object, so each repository opens only one session
		// however many changes it holds.
		Iterator i = changes.iterator();
		while(i.hasNext()) {
			DataSource customChange = (DataSource)i.next();
			RootedRepository repository = customChange.getRepository();
			List repositoryChanges = (List)map.get(repository);
			if(repositoryChanges == null) {
				repositoryChanges = new ArrayList();
				map.put(repository, repositoryChanges);
			}
			repositoryChanges.add(customChange.getPath());
		}

		// Iterate over all repositories in the order of their names
		// and run the operation for each repository only.
		List sortedRepositories = CollectionUtils.sortedBy(map.keySet(),
														   (Comparator<RootedRepository>)(repository, otherRepository) ->
															   repository.getName().compareTo(
																   otherRepository.getName()));
		i = sortedRepositories.iterator();
		while(i.hasNext()) {
			RootedRepository repository = (RootedRepository)i.next();
			ForwardingChangeListener refreshListener = new ForwardingChangeListener(this,
																					changeStatus,
																					repository);
			// Each session is closed in the finally block even when process throws; a failure
			// stops the remaining repositories.
			RepositorySession session = provider.openSession(repository);
			try {
				List paths = (List)map.get(repository);
				// Paths are put in PathOrder before process receives them.
				paths = PathOrder.sorted(paths);

				process(paths, session, output, refreshListener, options, monitor);
			}
			finally {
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

	protected abstract void process(List paths,
									RepositorySession session,
									Output output,
									PathRefreshListener refreshListener,
									ProgressDisplay options,
									ProgressMonitor monitor)
		throws OperationFailedException;
}

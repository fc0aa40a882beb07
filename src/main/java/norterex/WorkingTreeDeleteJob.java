package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The delete job of a Git repository window: the files go to the trash or are deleted, as the
 * confirmation chose, inside a task on the repository.
 */
final class WorkingTreeDeleteJob extends FileDeleteAction {
	@NotNull
	private final RootedRepository repository;
	@NotNull
	private final BackgroundContext executor;

	WorkingTreeDeleteJob(@NotNull OperationHost host, @NotNull DialogParent parent, @NotNull RootedRepository repository, @NotNull BackgroundContext executor) {
		super(host, parent);
		this.repository = repository;
		this.executor = executor;
	}

	/**
	 * The selected items are data sources of this repository; the shared delete routine gets their
	 * paths.
	 */
	@Override
	protected Command createDeleteTask(Collection selectedItems, boolean recursive, boolean moveToTrash) {
		final List paths = new ArrayList();
		for (Object item : selectedItems) {
			paths.add(((DataSource) item).getPath());
		}
		return Command.of(new RepositoryTask(repository) {
			@Nullable
			@Override
			protected Result execute(@NotNull DataSource source, @NotNull RepositoryClientEnvironment environment, @NotNull Output output,
					@NotNull OperationChangeListener listener, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException {
				FileDeleteAction.deleteItems(paths, recursive, moveToTrash, repository, new ForwardingChangeListener(listener, repository),
						executor, options, monitor, LOG);
				return null;
			}
		});
	}
}

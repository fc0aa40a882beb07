/*
 * Routes all work this host receives onto one TaskQueue. Tasks and jobs are queued as they are.
 * Commands and operations are wrapped in a CommandRefreshOperation built with this host. Argument
 * commands become a CommandOperation that carries the argument a subclass prepares. refreshModels
 * differs from execute only in passing the spec's key to the queue along with the work, and the
 * spec takes the place of a TaskName. Subclasses supply prepareArgument, prepareInput and
 * createFinisher.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractTreeOperation implements OperationHost, RepositoriesView.Runner {
	private final TaskQueue context;
	private final RepoSettings listener;
	final OutputSinkFactory owner;

	protected AbstractTreeOperation(@NotNull TaskQueue context, @NotNull RepoSettings listener, @NotNull OutputSinkFactory owner) {
		this.owner = owner;
		this.context = context;
		this.listener = listener;
	}

	@Override
	public final void scheduleTask(@NotNull QueuedTask task) {
		this.context.enqueue(task);
	}

	@Override
	public final void schedule(@NotNull AbstractJob operation) {
		this.context.enqueue(operation);
	}

	@Override
	public final void schedule(@NotNull Operation operation, @NotNull TaskName name) {
		// An operation has a command's shape: it runs on the repositories it names, with the input
		// this host prepares for commands.
		execute(new Command() {
			@NotNull
			@Override
			public Set getCommandNames() {
				return operation.getRepositoryNames();
			}

			@Nullable
			@Override
			public Result execute(@NotNull Object context, @NotNull Output output, @NotNull OperationChangeListener changeListener,
					@NotNull ProgressDisplay commitOptions, @NotNull ProgressMonitor progressMonitor) throws OperationFailedException {
				return operation.execute(context, output, changeListener, commitOptions, progressMonitor);
			}
		}, name);
	}

	@Override
	public final void execute(@NotNull Command command, @NotNull TaskName name) {
		// Queued without a key: unlike refreshModels, a second command of the same name still runs.
		this.context.enqueue(new CommandRefreshOperation(this, name, command));
	}

	@Override
	public final void run(@NotNull Command command, @NotNull CommandDescriptor descriptor) {
		final String title = descriptor.getTitle();
		// A missing title becomes an empty name marked hidden, and interruptibility follows the
		// descriptor. For example, an untitled cancellable descriptor gives TaskName("") that is
		// hidden and interruptible.
		execute(command, new TaskName(title != null ? title : "").setHidden(title == null).setInterruptible(descriptor.isCancellable()));
	}

	@Override
	public final void scheduleCommand(@NotNull ArgumentCommand command) {
		// prepareArgument runs now, on the caller's thread, before the CommandOperation is queued.
		// It does not run later when the queue reaches the operation.
		this.context.enqueue(new CommandOperation(command, this.prepareArgument(command), this.listener));
	}

	@Override
	public void refreshModels(@NotNull Command command, @NotNull RefreshOptions spec) {
		this.context.enqueue(spec.getKey(), new CommandRefreshOperation(this, spec, command));
	}

	@Override
	public boolean isBusy() {
		return this.context.isBusy();
	}

	/** The queue all of the host's work goes through. */
	@NotNull
	@Override
	public TaskQueue getQueue() {
		return this.context;
	}

	/**
	 * Subclass hook that builds the argument scheduleCommand passes into CommandOperation. It is
	 * called once per scheduled command.
	 */
	protected abstract Object prepareArgument(ArgumentCommand command);

	protected abstract Object prepareInput(Command command);

	protected abstract JournalFinisher createFinisher(Set paths, Command command);
}

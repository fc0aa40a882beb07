package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Routes all scheduled work through one task queue. Refreshes are keyed by the spec's key when
 * queued.
 */
public abstract class AbstractTreeOperation implements OperationHost {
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
	public final void schedule(@NotNull AbstractOperation2 operation) {
		this.context.enqueue(operation);
	}

	@Override
	public final void scheduleCommand(@NotNull Command2 command) {
		// The argument is computed at scheduling time, not when the operation runs.
		this.context.enqueue(new CommandOperation(command, this.prepareArgument(command), this.listener));
	}

	@Override
	public void refreshModels(@NotNull Command command, @NotNull RefreshOptions spec) {
		// Queues a refresh for the command's results, keyed by spec.getKey().
		this.context.enqueue(spec.getKey(), new RefreshTask5(this, spec, command));
	}

	@Override
	public boolean isBusy() {
		return this.context.isBusy();
	}

	protected abstract Object prepareArgument(Command2 command);

	protected abstract Object prepareInput(Command command);

	/**
	 * Receives the same paths the refresh graph is rooted at.
	 */
	protected abstract JournalFinisher createFinisher(Set paths, Command command);
}

/*
 * Runs a batch operation over each data source that RepoIterable yields for the stored
 * repositories and display options, keeping every non-null result. Before each source it checks
 * the monitor for cancellation. The result it returns defers the follow-up work: when invoked with
 * a dialog parent, it calls runInEdt on each kept result. run adapts the generic callback by
 * casting the factory and delegating to open.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class BatchRebaseTask implements ExecuteCallback {
	private final BatchOperation operation;
	private final List repos;

	public BatchRebaseTask(@NotNull List repos, @NotNull BatchOperation operation) {
		this.repos = repos;
		this.operation = operation;
	}

	public Result open(@NotNull ClientEnvironmentFactory factory, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor, @NotNull DialogParent parent)
			throws MissingCredentialsException, OperationFailedException {
		LOGGER.debug("Open " + this.repos);
		final List results = new ArrayList();
		Iterator iterator = (new RepoIterable(this.repos, options)).iterator();

		while (iterator.hasNext()) {
			DataSource source = (DataSource) iterator.next();
			// The check comes before processing, so a cancel stops before the next source. Results
			// already kept are lost when the exception propagates.
			MissingCredentialsException.checkCancelled(monitor);
			Result result = this.operation.process(source, parent);
			if (result != null) {
				results.add(result);
			}
		}

		// The collected results replay in the order their sources were processed. The list is only
		// read here, after the loop has finished filling it.
		return dialogParent -> {
			for (Result item : (List<Result>) results) {
				item.runInEdt(dialogParent);
			}
		};
	}

	@Override
	public Result run(@NotNull Object factory, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor, @NotNull DialogParent parent)
			throws MissingCredentialsException, OperationFailedException {
		return this.open((ClientEnvironmentFactory) factory, options, monitor, parent);
	}
}

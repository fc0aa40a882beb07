package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Rereads the selected repositories in the background and lets subclasses
 * handle the refreshed state.
 */
public abstract class RefreshableOperation {
	/**
	 * Fields are package-private because RereadOperationTask reads them.
	 */
	final ActionContext context;
	private final ActionHost host;
	final OperationContext operationContext;
	final ActionBase resultSink;

	protected RefreshableOperation(@NotNull ActionContext context,
								   @NotNull ActionHost host,
								   @NotNull OperationContext operationContext,
								   @NotNull ActionBase resultSink) {
		this.context = context;
		this.host = host;
		this.operationContext = operationContext;
		this.resultSink = resultSink;
	}

	/**
	 * Return true when the refreshed state still allows the operation and it has been handled;
	 * false falls through to the "not applicable" message.
	 */
	protected abstract boolean handleSelected(@NotNull Set targets,
											  @NotNull RepoState repoState);

	/**
	 * Submit a task which rereads the selected repositories and handles the result.
	 */
	public final void register() {
		host.getTaskQueue().submit(new RereadOperationTask(this));
	}

}

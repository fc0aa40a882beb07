package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An {@link ActionBase} that forwards its calls to another {@link ActionBase}.<p>
 *
 * When forwarding, the {@link #run(ProgressDisplay, ProgressMonitor)} call is wrapped in a
 * {@link ScopeHandle} obtained from the {@link ScopeProvider}, which is handed to the delegate
 * as its {@link ProgressDisplay}.
 */
class ScopedActionRunner extends ActionBase {

	/**
	 * Receives the scope handle instead of the caller's options.
	 */
	final ActionBase delegate;
	final ScopeProvider scopeProvider;

	ScopedActionRunner (ScopeProvider scopeProvider, RootedRepository owner, String label, ActionBase delegate) {
		super(owner, label);
		this.scopeProvider = scopeProvider;
		this.delegate = delegate;
	}

	@Override
	protected void run (@NotNull ProgressDisplay opts, @NotNull ProgressMonitor monitor) throws OperationFailedException {
		// Try-with-resources closes the scope even when the delegate throws OperationFailedException, so the
		// loading task never outlives the run.
		try (ScopeHandle scope = scopeProvider.startLoadingTask(0, null, getOwner(), opts)) {
			delegate.run(scope, monitor);
		}
	}
}

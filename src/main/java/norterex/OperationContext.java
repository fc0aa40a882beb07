package norterex;

/**
 * Defines the interface of an object that is passed to operations.
 */
public interface OperationContext {
	/**
	 * Get the provider that opens repository sessions.
	 */
	RepositoryProvider getRepositoryProvider();

	/**
	 * Get the refresh notifier allowing us to dispatch invalidation events.
	 */
	RefreshBatchListener getNotifier();
}

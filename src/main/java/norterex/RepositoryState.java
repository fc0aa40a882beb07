package norterex;

/**
 * Primary operation state of a repository.
 */
public final class RepositoryState {
	/**
	 * No operation in progress.
	 */
	public static final RepositoryState NORMAL = new RepositoryState("Normal");

	/**
	 * Merge in progress.
	 */
	public static final RepositoryState MERGING = new RepositoryState("Merging");

	/**
	 * Rebase in progress.
	 *
	 */
	public static final RepositoryState REBASING = new RepositoryState("Rebasing");

	/**
	 * Cherry-picking in progress.
	 *
	 */
	public static final RepositoryState CHERRY_PICKING = new RepositoryState("Cherry-Picking");

	/**
	 * Unshelving in progress
	 */
	public static final RepositoryState UNSHELVING = new RepositoryState("Unshelving");

	/**
	 * Clone in progress; the repository is not refreshed until the clone is done.
	 */
	public static final RepositoryState CLONING = new RepositoryState("Cloning");

	/**
	 * Each state is a single shared instance; there is no equals override, so states are compared
	 * by identity.
	 */
	private final String label;

	private RepositoryState(final String label) {
		this.label = label;
	}

	public boolean isCloning() {
		return this == CLONING;
	}

	@Override
	public String toString() {
		return label;
	}
}

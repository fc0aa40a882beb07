/*
 * Tool action that passes the current repository to a refresh consumer, whichever tree item it was
 * built for.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RefreshTask extends ToolAction<TreeItem> {

	private final RepositoryManager repositoryManager;
	private final CommitConsumer refresher;

	public RefreshTask(final @NotNull RepositoryManager repositoryManager, final @NotNull TreeItem item, final @NotNull CommitConsumer refresher) {
		super(item);
		this.repositoryManager = repositoryManager;
		this.refresher = refresher;
		// Called once the fields are set, as the action is built.
		reload();
	}

	@Override
	protected boolean isEnabled(final @NotNull TreeItem item) {
		return true;
	}

	@Override
	protected void applyTo(final @NotNull TreeItem item) {
		// The item is ignored; the repository is read when the action runs, not when it is built.
		refresher.accept(repositoryManager.getCurrentRepository());
	}
}

/*
 * Diagnostic menu action that logs the open repositories of a PackRepository provider and then
 * flushes open packs.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class LogOpenRepositoriesItem extends ActionBase {
	private final DirectoryProvider repositories;

	public LogOpenRepositoriesItem(@NotNull DirectoryProvider repositories) {
		super();
		this.repositories = repositories;
		setTitle("Log Open Repositories");
	}

	@Override
	protected void run() {
		((PackRepository) repositories).logOpenRepositories();
		// Writes a header line to the repository-pool logger before GitRepository flushes its open
		// packs.
		LoggerFactory.getLogger("norterex.repositoryPool").debug("Open Packs:");
		GitRepository.flushOpenPacks();
	}

	@Override
	protected boolean isEnabled() {
		// Keeps the action disabled for providers that are not a PackRepository, matching the cast
		// in run.
		return super.isEnabled() && repositories instanceof PackRepository;
	}
}

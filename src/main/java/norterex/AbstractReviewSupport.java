/*
 * Keeps track of which repository directories passed a readiness check that each subclass defines,
 * and contributes no items of its own. prepare runs the check and then records the directory in a
 * map or removes it. forRepository returns this plugin only for a recorded path, so it stays null
 * until prepare has succeeded for that directory. The map is guarded by its own lock. The lookup
 * finds an entry only when the repository's path equals the directory that was given to prepare.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractReviewSupport implements ReviewPreparer, ReviewPlugin {

	/**
	 * Maps a repository directory (Path) to a PreparedState; every read and write locks the map
	 * itself.
	 */
	private final Map pathSessions = new HashMap();
	private final ServiceLocator owner;

	protected AbstractReviewSupport(@NotNull ServiceLocator owner) {
		this.owner = owner;
	}

	/**
	 * Whether the review provider is set up for the repository the provider describes.
	 */
	protected abstract boolean isEnabled(@NotNull GraphProvider provider, @NotNull ServiceLocator owner);

	@Nullable
	@Override
	public final ReviewPlugin forRepository(@NotNull RootedRepository context) {
		synchronized (pathSessions) {
			return (pathSessions.get(context.getPath()) != null) ? this : null;
		}
	}

	@Override
	public final boolean supports(RootedRepository repoId) {
		return true;
	}

	@Override
	public final boolean prepare(@NotNull RepositoryConfig repoClient, @NotNull LocalGitRepository repoDesc) {
		Path repoDir = repoDesc.getDirectory();
		// The probe combines the directory's client config with the given repository config, and
		// isEnabled decides on that probe alone.
		GraphProvider probe = GraphProvider.forConfig(new ClientConfig(repoDir), repoClient);

		// The check runs outside the lock, so a slow check does not block forRepository calls for
		// other repositories.
		boolean ready = isEnabled(probe, this.owner);
		synchronized (pathSessions) {
			// A failed check also drops any entry left by an earlier successful prepare, so
			// forRepository returns null for that repository again.
			if (!ready) {
				pathSessions.remove(repoDir);
				return false;
			} else {
				// This branch is reached only when ready is true, so every stored PreparedState
				// holds true.
				pathSessions.put(repoDir, new PreparedState(ready));
				return true;
			}
		}
	}

	@Override
	@NotNull
	public final List contributeItems(@NotNull RootedRepository context, @NotNull Set tracked, @NotNull RefDatabase refDatabase, @NotNull Set heads) {
		return Collections.emptyList();
	}

	@Override
	public final void contributeItems(@NotNull RootedRepository context, @NotNull List children, @NotNull RefGroupMap groups) {
	}
}

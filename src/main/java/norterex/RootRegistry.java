package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Registry of repository roots and their settings.
 */
public interface RootRegistry {
	/**
	 * Gets all roots known by this registry.
	 *
	 * @return paths of all roots | not null
	 */
	@NotNull
	Set getRoots();

	/**
	 * Gets the settings of the given repository root.
	 *
	 * @param repository repository root | not null
	 * @return settings for the given root | not null
	 */
	@NotNull
	RepositorySettings getRootSettings(@NotNull final VcsRoot repository);
}

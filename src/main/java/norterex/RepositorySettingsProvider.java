/*
 * Declares lookup of repository root paths and of one repository's settings.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface RepositorySettingsProvider {
	@NotNull
	Set getRootPaths();

	@NotNull
	RepositoryRootSettings getSettings(@NotNull RootedRepository repository);
}

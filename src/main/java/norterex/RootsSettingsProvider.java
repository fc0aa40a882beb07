/*
 * Creates root settings for a repository and exposes its configuration manager.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RootsSettingsProvider {
	@NotNull
	RootsSettings createSource(@NotNull RootedRepository repository);

	@NotNull
	ConfigManager getSourceData();
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies a RootsSettings for a repository along with the shared ConfigManager.
 */
public interface RootsSettingsProvider {
	@NotNull
	RootsSettings createSource(@NotNull Repository7 repository);

	@NotNull
	ConfigManager getSourceData();
}

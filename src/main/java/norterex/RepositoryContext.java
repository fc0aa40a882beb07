package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Access to the per-repository stores and models; every getter is non-null.
 */
public interface RepositoryContext {

	@NotNull
	ViewRefresher getSettingsStore();

	@NotNull
	RepositorySettingsStore getProject();

	@NotNull
	Preferences getPreferences();

	@NotNull
	RepositoryStore getRepositoryStore();

	@NotNull
	UiStateSettings getRemoteConfig();

	@NotNull
	ToolConfig getBranchModel();

	@NotNull
	RepositoryGrouping getStatusModel();

	@NotNull
	FileLocker getLogModel();

	/** The stored table layouts and remembered entries of the UI. */
	@NotNull
	ConfigManager getConfigManager();

	/** The file tables' preferences, e.g. how the Files filter matches file names. */
	@NotNull
	StateHandler getFileTableSettings();
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Repository-level services; none of them may be null.
 */
public interface RepositoryLevelServices extends CompareServices {
	@NotNull
	Preferences getPreferences();

	@NotNull
	CommandBridge getCommandBridge();

	@NotNull
	ConfigManager getConfigManager();

	@NotNull
	RepositoryModel getModel();

	@NotNull
	TextComponentEnvironment getTextSettings();

	/** The settings the text editors share (text, colours, highlighting). */
	@NotNull
	TextComponentContext getEditorSettings();
}

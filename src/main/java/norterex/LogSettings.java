package norterex;

/**
 * User settings for log view.
 */
public final class LogSettings implements ContentProvider {
	private final RootsSettings rootSettings;
	private final ModelView filterConfiguration;
	private final SettingsNode settings;

	public LogSettings(final SettingsNode settings) {
		this.settings = settings;

		// The obsolete node is removed on every construction, so it does not linger in stored
		// settings.
		settings.remove("shownBranchFilterConfiguration");

		rootSettings = new RootsSettings(settings.getOrCreateChild("rootSettings"));
		filterConfiguration = new ModelView(settings.getOrCreateChild("filterConfiguration"));
	}

	@Override
	public ModelView getContent() {
		return filterConfiguration;
	}

	public RootsSettings getRootSettings() {
		return rootSettings;
	}

	/**
	 * Whether the log shows outgoing commits and those of an active pull request like any other
	 * commit, rather than as unpushed ones; off unless the user turned it on.
	 */
	public boolean isSimpleMode() {
		return settings.getBoolean("simpleMode", false);
	}
}

package norterex;

/**
 * User settings for log view.
 */
public final class LogSettings implements ContentProvider {
	private final RootsSettings rootSettings;
	private final ModelView filterConfiguration;

	public LogSettings(final Config2 settings) {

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
}

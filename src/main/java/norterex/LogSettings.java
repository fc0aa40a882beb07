package norterex;

/**
 * User settings for log view.
 */
public final class LogSettings implements ContentProvider {
	private final RootsSettings rootSettings;
	private final ModelView filterConfiguration;

	public LogSettings(final ConfigNode settings) {

		// The obsolete node is removed on every construction, so it does not linger in stored
		// settings.
		settings.removeChild("shownBranchFilterConfiguration");

		rootSettings = new RootsSettings(settings.getChild("rootSettings"));
		filterConfiguration = new ModelView(settings.getChild("filterConfiguration"));
	}

	@Override
	public ModelView getContent() {
		return filterConfiguration;
	}

	public RootsSettings getRootSettings() {
		return rootSettings;
	}
}

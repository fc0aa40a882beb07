/*
 * Holds root settings read from the child node named logRootSettings of the given settings node,
 * created when missing.
 */
package norterex;

public final class RepositoryMergeSettings implements RootSettingsProvider {
	private final RootsSettings rootSettings;

	public RepositoryMergeSettings(SettingsNode config2) {
		rootSettings = new RootsSettings(config2.getOrCreateChild("logRootSettings"));
	}

	@Override
	public RootsSettings getRootSettings() {
		return rootSettings;
	}
}

/*
 * Gives merging its own root settings, kept under the child node logRootSettings of the merge
 * settings node.
 */
package norterex;

/**
 * Root settings used for merging.
 */
public final class MergeSettings implements HgContextSource {
	private final RootsSettings rootSettings;

	public MergeSettings(final SettingsNode settings) {
		rootSettings = new RootsSettings(settings.getOrCreateChild("logRootSettings"));
	}

	@Override
	public RootsSettings getContext() {
		return rootSettings;
	}
}

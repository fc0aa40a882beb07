/*
 * Holds the root and file-filter settings of a repository log, each read from its own child node
 * of the given settings node, which getOrCreateChild creates when it is missing.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RepositoryLogSettings {
	private final RootsSettings rootSettings;
	private final FilterConfiguration fileFilterSettings;

	public RepositoryLogSettings(SettingsNode config2) {
		rootSettings = new RootsSettings(config2.getOrCreateChild("rootSettings"));
		fileFilterSettings = new FilterConfiguration(config2.getOrCreateChild("fileFilterConfiguration"));
	}

	@NotNull
	public RootsSettings getRootSettings() {
		RootsSettings result = rootSettings;
		// The field is always set in the constructor, so this check only enforces the @NotNull
		// contract by throwing IllegalStateException on null.
		if (result == null) {
			throwNullReturn(0);
		}

		return result;
	}

	public FilterConfiguration getFileFilterSettings() {
		return fileFilterSettings;
	}

	private static void throwNullReturn(int i) {
		String s = String.format("@NotNull method must not return null");
		throw new IllegalStateException(s);
	}
}

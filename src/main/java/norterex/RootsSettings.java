/*
 * Holds the base and extended roots settings, backed by a settings node. The constructor migrates
 * the legacy previousRoots list: its first entry becomes the fallback for baseRoots, and the key
 * is removed from the node. Setting roots updates both fields and writes both values back.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides persisted settings of roots including fallback to the previousRoots setting.
 */
public final class RootsSettings {
	private final SettingsNode settings;
	private @Nullable String baseRoots;
	private @Nullable String extendedRoots;

	public RootsSettings(SettingsNode settings) {
		this.settings = settings;

		List<String> previousRoots = new ArrayList<>();

		PartWriter.readList("previousRoots", previousRoots, settings);
		settings.remove("previousRoots");

		if (previousRoots.size() > 0) {
			baseRoots = previousRoots.get(0);
		} else {
			baseRoots = null;
		}

		// A stored baseRoots value wins over the migrated one. With neither present, the field
		// stays null until getBaseRoots fills it.
		baseRoots = settings.getString("baseRoots", baseRoots);
		extendedRoots = settings.getString("extendedRoots", null);
	}

	public @NotNull String getBaseRoots() {
		// The default is resolved lazily and cached in the field, but it is not written to the
		// settings node.
		if (baseRoots == null) {
			baseRoots = DefaultRoots.forKey(DefaultRoots.baseRootsKey);
		}
		return baseRoots;
	}

	public @Nullable String getExtendedRoots() {
		return extendedRoots;
	}

	public void setRoots(@NotNull String baseRoots, @Nullable String extendedRoots) {
		this.baseRoots = baseRoots;
		this.extendedRoots = extendedRoots;

		settings.putString("baseRoots", baseRoots);
		// The nullable extendedRoots value is written through PartWriter, while the non-null
		// baseRoots uses putString directly.
		PartWriter.writeString("extendedRoots", extendedRoots, settings);
	}
}

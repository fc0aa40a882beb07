/*
 * Keeps settings per repository root path, persisted as a roots path list plus one child node per
 * root named root- followed by the path, such as root-/work/app. The constructor loads every
 * listed root whose node exists; getOrCreate and removeIf change the map and rewrite the list
 * inside settings.runWrite, and every public method synchronizes on the store.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Repository for {@link RepositorySettings}.
 */
public final class RepositorySettingsStore {
	private final Map<Path, RepositorySettings> settingsByPath = new HashMap<>();

	private final SettingsNode settings;

	public RepositorySettingsStore(final SettingsNode settings) {
		this.settings = settings;

		final List<Path> roots = PartWriter.readPaths(settings, "roots");
		for (final Path root : roots) {
			final SettingsNode rootSettings = settings.getNode("root-" + root.toString());
			// Listed roots without a node are skipped and drop out of the list at the next
			// saveRoots.
			if (rootSettings != null) {
				final RepositorySettings rootSettings1 = new RepositorySettings(rootSettings);
				settingsByPath.put(root, rootSettings1);
			}
		}
	}

	public synchronized Set getRootPaths() {
		// Returns a copy, so later changes to the store do not show through.
		return Collections.unmodifiableSet(new HashSet<>(settingsByPath.keySet()));
	}


	public synchronized RepositorySettings getOrCreate(@NotNull final Path path) {
		final RepositorySettings result = Assertions.assertNotNull((RepositorySettings) settings.runWrite(() -> {
			RepositorySettings settings = settingsByPath.get(path);
			if (settings == null) {
				// Created on first request and remembered in the list of roots.
				settings = new RepositorySettings(this.settings.getOrCreateChild("root-" + path.toString()));
				settingsByPath.put(path, settings);
				saveRoots();
			}

			return settings;
		}));

		return result;
	}

	public synchronized void removeIf(final Predicate<Path> predicate) {
		settings.runWrite(() -> {
			final Iterator<Map.Entry<Path, RepositorySettings>> iterator = settingsByPath.entrySet().iterator();
			while (iterator.hasNext()) {
				final Map.Entry<Path, RepositorySettings> entry = iterator.next();
				if (predicate.test(entry.getKey())) {
					iterator.remove();
					settings.remove("root-" + entry.getKey().toString());
				}
			}

			// The list is rewritten even when nothing matched.
			saveRoots();

			return null;
		});
	}

	private void saveRoots() {
		final Set<Path> paths = settingsByPath.keySet();

		PartWriter.writePaths("roots", paths, settings);
	}
}

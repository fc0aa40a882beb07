/*
 * Maps each repository root path to its settings, kept under a child node named "root-" plus the
 * path, with the list of roots stored under "roots". The map is filled at construction, grows
 * lazily in getRepositorySettings and shrinks in removeRoots. Both changes run inside
 * settings.runWrite under this object's monitor and rewrite the roots list.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public final class RootSettingsRegistry {
	private final SettingsNode settings;
	private final Map repositories = new LinkedHashMap();

	public RootSettingsRegistry(SettingsNode settings) {
		this.settings = settings;
		Set roots = new HashSet(PartWriter.readSet(settings, "roots"));
		Iterator rootIterator = roots.iterator();

		while (rootIterator.hasNext()) {
			Path repository = (Path)rootIterator.next();
			// A stored root without its child node is skipped, so it is absent from the map and
			// from the next saved roots list.
			SettingsNode path = settings.getNode("root-" + repository.toString());
			if (path != null) {
				RepositoryRootSettings rootSettings = new RepositoryRootSettings(path);
				repositories.put(repository, rootSettings);
			}
		}
	}

	public synchronized Set getRoots() {
		// The set is a read-only view of the live keys, so it reflects later additions and
		// removals.
		return Collections.unmodifiableSet(repositories.keySet());
	}

	public synchronized RepositoryRootSettings getRepositorySettings(@NotNull final Path repository) {
		if (repository == null) {
			throwNullArgument(0);
		}
		return Assertions.notNull((RepositoryRootSettings)settings.runWrite(() -> {
			RepositoryRootSettings rootSettings = (RepositoryRootSettings)repositories.get(repository);
			if (rootSettings == null) {
				rootSettings = new RepositoryRootSettings(settings.getOrCreateChild("root-" + repository.toString()));
				repositories.put(repository, rootSettings);
				saveRoots();
			}
			return rootSettings;
		}));
	}

	public synchronized void removeRoots(final Predicate test) {
		settings.runWrite(() -> {
			Iterator statusIterator = repositories.entrySet().iterator();

			while (statusIterator.hasNext()) {
				Path rootPath = (Path)((Map.Entry)statusIterator.next()).getKey();
				if (test.test(rootPath)) {
					statusIterator.remove();
					settings.remove("root-" + rootPath.toString());
				}
			}

			// The roots list is rewritten even when the predicate matched nothing.
			saveRoots();
			return null;
		});
	}

	private void saveRoots() {
		PartWriter.writePaths("roots", repositories.keySet(), settings);
	}

	private static void throwNullArgument(int i) {
		String s = String.format("Argument %s for @NotNull parameter must not be null", "0");
		throw new IllegalArgumentException(s);
	}
}

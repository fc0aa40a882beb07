/*
 * Remembers one chosen executable path plus a most-recent-first list of earlier ones, kept in a
 * PreferenceStore. Replacing the executable moves the old one to the front of the list. Saving
 * writes at most maxCount list entries, while the list in memory keeps them all. The constructor
 * moves values from an older key layout under legacyKey into the current keys. Subclasses react to
 * a new executable through onChanged.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import com.miratra.common.io.PathFormatter;
import com.miratra.common.io.PathUtils;
import org.jetbrains.annotations.Nullable;

public abstract class PathHistory {
	private final List alternatives;
	private final int maxCount;
	private final PreferenceStore preferences;
	@Nullable
	private Path executable;

	protected PathHistory(String legacyKey, PreferenceStore store) {
		this.alternatives = new ArrayList();
		this.preferences = store;
		PreferenceUtils.readPaths(store, "alternatives", this.alternatives);
		this.executable = PreferenceUtils.getPath("executable", store);
		// Uses the current "maxCount", else "<legacyKey>.maxCount", else 3, raised to at least 1
		// and written back under the current key. Example: a stored 0 becomes 1.
		this.maxCount = Math.max(1, store.getInt("maxCount", store.getInt(legacyKey + ".maxCount", 3)));
		store.putInt("maxCount", this.maxCount);
		// migrate settings stored under the legacy key layout
		if (this.alternatives.isEmpty() && this.executable == null) {
			store.remove(legacyKey + ".maxCount");
			this.executable = PreferenceUtils.getPath(legacyKey, store);
			PreferenceUtils.putPath("executable", this.executable, store);
			store.remove(legacyKey);
			store.remove(legacyKey + ".absolute");
			// Reads the legacy entries "<legacyKey>.0" up to count-1 in order. Each key is removed
			// even when no path can be read from it.
			int count = store.getInt(legacyKey + ".count", 0);

			Path path;
			for (int index = 0; index < count; ++index) {
				if ((path = PreferenceUtils.getPath(legacyKey + "." + index, store)) != null) {
					this.alternatives.add(path);
				}

				store.remove(legacyKey + "." + index);
			}

			store.remove(legacyKey + ".count");
			this.saveAlternatives();
		}

	}

	@Nullable
	public Path getExecutable() {
		return this.executable;
	}

	public void setExecutable(@Nullable Path executable) {
		// Does nothing when the path is unchanged; Objects.equals also covers null. The old
		// non-null executable is promoted and saved first. onChanged runs before the new path is
		// stored.
		if (!Objects.equals(this.executable, executable)) {
			if (this.executable != null) {
				this.promote(this.executable);
				this.saveAlternatives();
			}

			this.executable = executable;
			this.onChanged();
			PreferenceUtils.putPath("executable", executable, this.preferences);
		}
	}

	public List getAlternatives() {
		// A read-only view of the live list, so later changes show through it.
		return Collections.unmodifiableList(this.alternatives);
	}

	/**
	 * Returns formatted strings: the executable first, not checked for existence, then list
	 * entries that exist on disk, skipping one equal to the executable. Example: executable A and
	 * list [A, B] with B on disk give [A, B].
	 */
	public List getExistingAlternatives() {
		List existing = new ArrayList(this.alternatives.size());
		PathFormatter formatter = PathFormatter.getInstance();
		if (this.executable != null) {
			existing.add(formatter.format(PathUtils.normalize(this.executable)));
		}

		for (Path path : (List<Path>) this.alternatives) {
			if (!path.equals(this.executable) && Files.exists(path)) {
				existing.add(formatter.format(PathUtils.normalize(path)));
			}
		}

		return existing;
	}

	/**
	 * Promotes each path in turn, so the last argument ends up first: adding [X, Y] to [A] gives
	 * [Y, X, A]. A path already in the list moves instead of repeating.
	 */
	public void addAlternatives(List paths) {
		for (Path path : (List<Path>) paths) {
			this.promote(path);
		}

		this.saveAlternatives();
	}

	private void promote(Path path) {
		this.alternatives.remove(path);
		this.alternatives.add(0, path);
	}

	private void saveAlternatives() {
		// Only the first maxCount entries are stored; the list in memory is not trimmed.
		PreferenceUtils.putPaths("alternatives", this.alternatives.subList(0, Math.min(this.alternatives.size(), this.maxCount)), this.preferences);
	}

	protected abstract void onChanged();
}

/*
 * Memoizes one value per RepoPath, built from the root down. Subclasses supply compute, which
 * receives the root dir, the path and its parent's value. A null result inherits the parent's
 * value.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class PathCache {

	protected abstract @Nullable Object compute(Path dir, @NotNull RepoPath parent, @NotNull Object parentValue) throws IOException, OperationFailedException;


	private final Path root;
	private final Object defaultValue;

	private final Map cache = new HashMap();


	protected PathCache(@NotNull Path dir, @NotNull Object defaultValue) {
		this.root = dir;
		this.defaultValue = defaultValue;
	}

	public Set keys() {
		return Collections.unmodifiableSet(cache.keySet());
	}

	public final Object get(RepoPath path) throws IOException, OperationFailedException {
		Object value = cache.get(path);
		if (value != null) {
			return value;
		}

		// For uncached a/b, get(a/b) first calls get(a), which calls get on the root, and the root
		// starts from defaultValue; each level is cached, so later lookups below a reuse it.
		Object parentValue = path.isRoot()
				? defaultValue
				: get(path.requireParent());

		Object computeValue = compute(root, path, parentValue);
		if (computeValue == null) {
			computeValue = parentValue;
		}

		// Since null results are replaced by the parent's value and defaultValue is non-null,
		// stored values are non-null, so the null check above means "not cached".
		cache.put(path, computeValue);
		return computeValue;
	}
}

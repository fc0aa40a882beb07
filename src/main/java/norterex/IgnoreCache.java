package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * A cache of ignores for a directory.
 */
public abstract class IgnoreCache extends PathCache {

	/**
	 * Creates a cache that loads the .gitignore files in the given directory and below.
	 * @param dir the directory that contains the .gitignores
	 * @param parent the ignore node the cache starts from
	 * @param recursive passed on to each loaded ignore node
	 * @return the cache of ignores
	 */
	public static IgnoreCache create(@NotNull Path dir, @NotNull IgnoreRules parent, boolean recursive) {
		return new LocalIgnoreCache(dir, parent, recursive);
	}

	/**
	 * Creates a cache that loads no .gitignore files.
	 * @param dir the directory that contains the .gitignores
	 * @param parent the ignore node used for all paths
	 * @return the cache
	 */
	public static IgnoreCache createDisabled(@NotNull Path dir, @NotNull IgnoreRules parent) {
		return new DisabledIgnoreCache(dir, parent);
	}


	IgnoreCache(@NotNull Path dir, @NotNull IgnoreRules parent) {
		super(dir, parent);
	}


	/**
	 * The ignore rules that apply in the given directory.
	 */
	public IgnoreRules getRules(RepoPath dir) throws IOException, OperationFailedException {
		return (IgnoreRules)get(dir);
	}

	/**
	 * Checks whether a given repository-relative path is ignored.
	 * @param path the path to check
	 * @param isDirectory true if {@code path} refers to a directory
	 * @return true if ignored, false if not
	 * @throws IOException if reading files fails
	 */
	public boolean isIgnored(RepoPath path, boolean isDirectory) throws IOException {
		try {
			// For a file the ignore node of its parent directory is used, since only directories
			// have their own node.
			IgnoreRules ignoreNode = (IgnoreRules)get(isDirectory ? path : path.requireParent());
			return IgnoreRules.isIgnored(path, isDirectory, ignoreNode);
		}
		catch (OperationFailedException e) {
			// Git errors are wrapped so callers need only handle IOException.
			throw new IOException(e);
		}
	}
}

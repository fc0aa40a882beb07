package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How a commit of a file log touches the followed file: the file's path in the commit, whether the
 * file is there (it has a mode), and the path it had before when the commit renamed it.
 */
public final class CommitPathChange implements CommitPath {
	@NotNull
	private final RepoPath path;
	private final boolean present;
	@Nullable
	private final RepoPath previousPath;

	public CommitPathChange(@NotNull RepoPath path, boolean present, @Nullable RepoPath previousPath) {
		this.path = path;
		this.present = present;
		this.previousPath = previousPath;
	}

	@Override
	@NotNull
	public RepoPath getPath() {
		return path;
	}

	public boolean isPresent() {
		return present;
	}

	@Nullable
	public RepoPath getPreviousPath() {
		return previousPath;
	}

	/**
	 * The path before the rename, null when the commit did not rename the file.
	 */
	@Override
	@Nullable
	public RepoPath getOriginalPath() {
		return previousPath;
	}

	@Override
	public String toString() {
		return previousPath != null ? previousPath + " -> " + path : path.toString();
	}
}

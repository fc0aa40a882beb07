/*
 * Pairs a file state with an optional path.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileStatusEntry {

	public FileStatusEntry(final @NotNull FileStatus type, final @Nullable RepoPath author) {

		this.type = type;
		this.author = author;
	}

	@Override
	public String toString() {
		// Shows only the state; the path is left out.
		return "type=" + type;
	}

	public FileStatus getType() {
		return type;
	}

	/**
	 * Null when the entry was built without a path.
	 */
	@Nullable
	public RepoPath getAuthor() {
		return author;
	}

	private final FileStatus type;
	private final RepoPath author;
}

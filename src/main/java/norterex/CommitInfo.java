package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Node for a file change at a commit, with its time span.
 */
public interface CommitInfo extends Node, TimeSpanSource {
	@NotNull FileStatusEntry getCommitData();

	/**
	 * The status of the file at the commit.
	 *
	 */
	@NotNull FileStatus getStatus();

	boolean isResolved();

	boolean isShallow();
}

/*
 * Creates two empty comment graphs at construction; update takes a head commit and a directory
 * state and changes nothing.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class RefGraphCache {
	private final CommentGraph refGraph;
	private final CommentGraph otherGraph;

	public RefGraphCache() {
		refGraph = CommentGraph.newEmpty();
		otherGraph = CommentGraph.newEmpty();
	}

	public void update(@NotNull CommitId head, @NotNull DirState state) {
		// intentionally does nothing
	}
}

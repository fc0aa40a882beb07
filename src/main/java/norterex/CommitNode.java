/*
 * Immutable record of one reported commit: its id, time, parent ids, change links, commit details
 * and labels. The getters return the stored arrays and set themselves, so a change made by any
 * caller is seen by every holder.
 */
package norterex;

import java.util.Arrays;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class CommitNode {

	private final CommitId ref;
	private final long time;
	private final CommitId[] parents;
	private final ChangeLink[] links;
	private final GitCommitInfo commit;
	private final Set labels;

	CommitNode(
			@NotNull final CommitId ref,
			final long time,
			@NotNull final CommitId[] parents,
			@NotNull final ChangeLink[] links,
			@NotNull final GitCommitInfo commit,
			final Set labels
	) {
		// Each node must carry at least one change link, and an empty array fails this assertion.
		Assertions.assertTrue(links.length >= 1);
		this.ref = ref;
		this.time = time;
		this.parents = parents;
		this.links = links;
		this.commit = commit;
		this.labels = labels;
	}

	@Override
	public String toString() {
		// The result has the form "<id>@1700 [[<p1>, <p2>]] <subject> <author>", because
		// Arrays.toString adds its own brackets inside the literal ones.
		return ref + "@" + time + " [" + Arrays.toString(parents) + "] " + commit.getSubject() + " " + commit.getAuthor();
	}

	@NotNull
	public CommitId getRef() {
		return ref;
	}

	public long getTime() {
		return time;
	}

	@NotNull
	public ChangeLink[] getLinks() {
		return links;
	}

	@NotNull
	public CommitId[] getParents() {
		return parents;
	}

	@NotNull
	public GitCommitInfo getCommit() {
		return commit;
	}

	public Set getLabels() {
		return labels;
	}
}

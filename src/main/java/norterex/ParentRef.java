/*
 * Immutable pair of a parent commit id and an index that exposes the id through both getRevision
 * and the TargetHolder getCommitId.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ParentRef implements TargetHolder {

	private final CommitId revision;
	private final int parentIndex;

	public ParentRef(@NotNull CommitId revision1, int parentIndex1) {
		revision = revision1;
		parentIndex = parentIndex1;
	}

	public CommitId getRevision() {
		return revision;
	}

	@Override
	@NotNull
	public CommitId getCommitId() {
		return revision;
	}

}

/*
 * Immutable id and mode pair that holds one additional merge stage of a path, returned by
 * StatusNodeImpl.getStage.
 */
package norterex;

class StageEntry implements ResolvedEntry {

	private final CommitId objectId;
	private final GitFileMode fileMode;

	public StageEntry(CommitId objectId, GitFileMode fileMode) {
		this.objectId = objectId;
		this.fileMode = fileMode;
	}

	@Override
	public CommitId getIndexId() {
		return objectId;
	}

	@Override
	public GitFileMode getIndexMode() {
		return fileMode;
	}
}

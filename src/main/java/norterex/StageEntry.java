package norterex;

/**
 * Id and mode of a further merge stage of a conflicted path.
 */
class StageEntry implements ResolvedEntry {

	private final CommitId objectId;
	private final FileMode2 fileMode;

	public StageEntry(CommitId objectId, FileMode2 fileMode) {
		this.objectId = objectId;
		this.fileMode = fileMode;
	}

	@Override
	public CommitId getIndexId() {
		return objectId;
	}

	@Override
	public FileMode2 getIndexMode() {
		return fileMode;
	}
}

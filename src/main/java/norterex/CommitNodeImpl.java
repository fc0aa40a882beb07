package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Commit-backed node; never virtual.
 */
final class CommitNodeImpl
		extends AbstractNode
		implements CommitInfo, EntryRef, HgFileChange {
	private final FileStatusEntry commitData;
	private final boolean resolved;
	private final boolean shallow;
	private final long authorTime;
	private final long commitTime;
	/** The one object of the repository, as the changes view finds the change's row by it (ChangesModel.seekChange). */
	private RepositoryRef repository;

	public CommitNodeImpl(@NotNull RepoPath file, @NotNull RepoPath baseFile, @NotNull RepoPath vcsPath, ModelTreeNode info,
			@NotNull FileStatusEntry commitData, boolean resolved, boolean shallow, long authorTime, long commitTime,
			Revision revision) {
		super(file, baseFile, vcsPath, info, revision);

		this.commitData = commitData;
		this.resolved = resolved;
		this.shallow = shallow;
		this.authorTime = authorTime;
		this.commitTime = commitTime;
	}

	@Override
	public boolean isVirtual() {
		return false;
	}

	@Override
	public boolean isResolved() {
		return resolved;
	}

	@Override
	public boolean isShallow() {
		return shallow;
	}

	/**
	 * End time maps to author time and start time to commit time; head comparison depends on this
	 * pair.
	 */
	@Override
	public long getEndTime() {
		return authorTime;
	}

	@Override
	public long getStartTime() {
		return commitTime;
	}

	@Override
	public @NotNull FileStatusEntry getCommitData() {
		return commitData;
	}

	@Override
	public @NotNull FileStatus getStatus() {
		return commitData.getType();
	}

	@Override
	public @NotNull DataSource getDataSource() {
		return getPartInfo();
	}

	@Override
	public @NotNull RepoPath getPath() {
		return getFile();
	}

	/**
	 * The repository whose graph is the entry of the change's tree node.
	 */
	@Override
	public @NotNull RepositoryRef getRepository() {
		if (repository == null) {
			repository = RepositoryRef.of(new DataSourceImpl(getItem(), RepoPath.ROOT));
		}
		return repository;
	}

	@Override
	public @NotNull RepoRef getLocation() {
		return getSource();
	}

	/**
	 * The file in the working tree of the repository.
	 */
	@Override
	public @NotNull DataSource getSource() {
		return new DataSourceImpl(getItem(), getFile());
	}

	/**
	 * The generation of the refresh that found the change.
	 */
	@Override
	public @NotNull Revision getGeneration() {
		return getRevision();
	}
}

/*
 * Compares the tree of one commit with the trees of its parent commits and reports each changed
 * path, and unchanged ones on request, to a ChangeListener. walk resolves every commit to its tree
 * first, then runs one recursive tree walk over all parent trees plus this commit's tree, which is
 * added last. With no parents every entry is reported as added; otherwise collectEntry fills one
 * BlobEntry list per parent, optional rename detection runs over the regular-file entries of each
 * list, and reportPath turns each entry plus its rename data into a ChangeInfo. The listener is
 * asked for cancellation at each walk step.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TreeStatusWalker
{
	private static final JdkLogger log = LoggerFactory.getLogger("norterex.log.treewalker");

	private final GitRepository repo;
	private final boolean computeRenames;
	private final boolean reportUnchanged;
	private final TreeRenameDetector renameDetector;

	public TreeStatusWalker(LocalGitRepository repository, boolean computeRenames, boolean reportUnchanged)
	{
		this(repository.getGitRepo(), computeRenames, reportUnchanged);
	}

	public TreeStatusWalker(GitRepository _repo, boolean _computeRenames, boolean _reportUnchanged)
	{
		this.repo = _repo;
		this.computeRenames = _computeRenames;
		this.reportUnchanged = _reportUnchanged;
		// The detector is created once per walker, even when computeRenames is false.
		this.renameDetector = TreeRenameDetector.create(this.repo);
	}

	public boolean walk(@NotNull List<CommitId> parentIds, @NotNull CommitId thisId, @NotNull ChangeListener listener)
	{
		log.debug("Walking " + parentIds + " to " + thisId + " (reportUnchangedFiles=" + reportUnchanged + ")");

		// Every commit is resolved before walking, so a missing commit throws
		// OperationFailedException before the listener sees any change.
		for (CommitId id : parentIds)
			if (!checkTree(id, repo)) {
				log.warn("Invalid tree '" + id + "' encountered.");
				return false;
			}
		if (!checkTree(thisId, repo)) {
			log.warn("Invalid tree '" + thisId + "' encountered.");
			return false;
		}

		final PathPool filePathPool = new PathPool();

		final CommitId[] parents = parentIds.toArray(new CommitId[0]);
		TreeWalkBuilder builder = repo.newBlobReader();
		// The index equals the number of parents; with two parents, trees 0 and 1 are the parents
		// and tree 2 is this commit.
		int thisTreeIndex = prepareWalk(parents, thisId, reportUnchanged, builder, repo);
		TreeWalkWrapper walk = builder.build();
		// Root commit: the only tree is this one, so mode index 0 is its mode and each entry is
		// reported ADDED with no parent commit and no rename, whatever reportUnchanged says.
		if (parents.length == 0) {
			while (walk.next()) {
				listener.checkCancelled();
				RepoPath path = filePathPool.intern(walk.getRawPath(), walk.getPathLength());
				FileModeInfo info = FileModeInfo.of(walk.getRawMode(0));
				listener.onChange(new ChangeInfo(null, thisId, path, info, StatusKind.ADDED, null));
			}
		}
		else {
			// One list per parent, filled in parallel: each walk step is compared against every
			// parent separately.
			@SuppressWarnings({"unchecked"})
			List<BlobEntry>[] changedEntries = new List[parents.length];
			for (int i = 0; i < parents.length; ++i)
				changedEntries[i] = new ArrayList<>();

			while (walk.next()) {
				listener.checkCancelled();
				for (int i = 0; i < parents.length; ++i)
					collectEntry(walk, i, thisTreeIndex, reportUnchanged, changedEntries[i]);
			}

			List<RenameMap> renameMaps;
			// Rename map i is built from parent i's entries only, and so pairs with parents[i]
			// below.
			if (computeRenames) {
				renameMaps = new ArrayList<>(parents.length);
				for (int i = 0; i < parents.length; ++i)
					renameMaps.add(renameDetector.detect(filterRegular(changedEntries[i]), listener));
			}
			else {
				renameMaps = null;
			}

			// Reporting waits until all lists and rename maps exist; all entries for parent 0 are
			// reported before those for parent 1.
			for (int i = 0; i < parents.length; ++i) {
				for (BlobEntry entry : changedEntries[i]) {
					RenameMap rename = renameMaps != null ? renameMaps.get(i) : null;
					RepoPath path = filePathPool.intern(entry.data, entry.data.length);
					FileModeInfo info = FileModeInfo.of(entry.base);
					// entry.ours and entry.theirs serve as the parent and this raw modes, which
					// reportPath compares for renamed paths.
					reportPath(path, entry.kind, info, parents[i], thisId, entry.ours, entry.theirs, rename, reportUnchanged, listener);
				}
			}
		}

		return true;
	}

	/**
	 * Keeps entries whose two sides are each a regular file, an executable or missing; missing
	 * counts so that additions and deletions stay rename candidates, while links and other modes
	 * are left out.
	 */
	private static List<BlobEntry> filterRegular(List<BlobEntry> list)
	{
		List<BlobEntry> result = new ArrayList<>();
		for (BlobEntry entry : list)
			if (isRegularMode(entry.theirs) && isRegularMode(entry.ours))
				result.add(entry);
		return result;
	}

	private static boolean isRegularMode(@NotNull GitFileMode mode)
	{
		return mode == GitFileMode.REGULAR_FILE || mode == GitFileMode.EXECUTABLE_FILE || mode == GitFileMode.MISSING;
	}

	/**
	 * NOT_TRACKED means the path did not change against this parent and is reported only when
	 * reportUnchanged is set. For other statuses, a rename map lookup by old and by new path can
	 * change the status, the parent commit and the attached FileChange.
	 */
	public static void reportPath(
		@NotNull RepoPath path,
		@NotNull StatusKind status,
		@NotNull FileModeInfo mode,
		@Nullable CommitId parentCommit,
		@Nullable CommitId thisCommit,
		@NotNull GitFileMode parentRawMode,
		@NotNull GitFileMode thisRawMode,
		@Nullable RenameMap renameMap,
		boolean reportUnchanged,
		ChangeListener listener)
	{
		FileChange rename = null;
		if (status != StatusKind.NOT_TRACKED) {
			if (log.isDebugEnabled())
				log.debug("  Path " + path + ": " + status);

			FileChange renameByOld = renameMap != null ? renameMap.getByOldPath(path) : null;
			FileChange renameByNew = renameMap != null ? renameMap.getByNewPath(path) : null;
			// The path is the source of a true rename: a deletion is reported with the rename
			// attached and returns early; if the path still exists with a different mode it is
			// treated as newly added with no parent commit; any other case only logs a warning and
			// keeps the status.
			if (renameByOld != null) {
				log.debug("   rename by old path: " + renameByOld);
				if (!renameByOld.isCopy()) {
					if (status == StatusKind.DELETED) {
						listener.onChange(new ChangeInfo(parentCommit, thisCommit, path, mode, status, renameByOld));
						return;
					}
					else
					if (parentRawMode != thisRawMode) {
						// entry is DELETE and ADD
						status = StatusKind.ADDED;
						parentCommit = null;
					}
					else
						log.warn("Strange renamed detected" +
							" (path=" + path +
							";statusType=" + status +
							";parentRawMode=" + parentRawMode +
							";thisRawMode=" + thisRawMode +
							";renameByOldPath=" + renameByOld +
							";renameInformation=" + renameByNew +
								')');
				}
			}
			// The path is a rename or copy target: a copy becomes COPIED, a score of 100 RENAMED,
			// any lower score REWRITTEN, for example 85 for a non-copy.
			if (renameByNew != null) {
				log.debug("   rename by new path: " + renameByNew);
				rename = renameByNew;
				status =
					renameByNew.isCopy() ? StatusKind.COPIED :
					renameByNew.getScore() == 100 ? StatusKind.RENAMED :
					StatusKind.REWRITTEN;
			}
		}
		else {
			if (!reportUnchanged)
				return;
		}

		listener.onChange(new ChangeInfo(parentCommit, thisCommit, path, mode, status, rename));
	}

	// Fails with an exception if the commit cannot be found.
	private static boolean checkTree(@NotNull CommitId id, @NotNull GitRepository repo)
	{
		resolveTree(id, repo);
		return true;
	}

	private static int prepareWalk(@NotNull CommitId[] parentIds, @NotNull CommitId thisId, boolean reportUnchanged,
									@NotNull TreeWalkBuilder reader, @NotNull GitRepository repo)
	{
		// Recursive, so the walk yields files rather than subtrees; the any-diff filter skips
		// paths identical in all trees when unchanged paths are not wanted.
		reader.setRecursive(true);
		if (!reportUnchanged)
			reader.setAnyDiffFilter();

		for (CommitId parentId : parentIds)
			addTree(parentId, reader, repo);
		addTree(thisId, reader, repo);

		// Index of the tree added last, which is this commit's tree.
		return reader.getTreeCount() - 1;
	}

	private static void addTree(@NotNull CommitId commitId, @NotNull TreeWalkBuilder reader, @NotNull GitRepository repo)
	{
		reader.addTree(resolveTree(commitId, repo));
	}

	/**
	 * Throws OperationFailedException when the commit is missing, so checkTree never returns false.
	 */
	@SneakyThrows
	private static CommitId resolveTree(CommitId commitId, GitRepository repo)
	{
		// A fresh default walk is used for each lookup; the returned value is the commit's tree
		// id.
		GitCommitInfo commit = GitRepository.findCommit(repo.newDefaultWalk(), commitId);
		if (commit == null)
			throw new OperationFailedException("Commit '" + commitId + "' not found in repository.");
		return commit.getTreeId();
	}

	private static void collectEntry(
		TreeWalkWrapper walk,
		int parentIndex,
		int thisTreeIndex,
		boolean reportUnchanged,
		List list)
	{
		// Classifies the path against one parent: missing there but present here is ADDED with
		// this tree's object id; present there but missing here is DELETED with the parent's id;
		// differing ids is MODIFIED; the same id with another mode, such as regular to executable,
		// is MODE_CHANGED; anything else stays NOT_TRACKED.
		GitFileMode parentRawMode = walk.getRawMode(parentIndex);
		GitFileMode thisRawMode = walk.getRawMode(thisTreeIndex);

		StatusKind statusType = StatusKind.NOT_TRACKED;
		ChangeAction changeType = null;
		CommitId objectId = null;
		if (parentRawMode == GitFileMode.MISSING && thisRawMode != GitFileMode.MISSING) {
			statusType = StatusKind.ADDED;
			changeType = ChangeAction.ADD;
			objectId = walk.getObjectId(thisTreeIndex);
		}
		else
		if (parentRawMode != GitFileMode.MISSING && thisRawMode == GitFileMode.MISSING) {
			statusType = StatusKind.DELETED;
			changeType = ChangeAction.DELETE;
			objectId = walk.getObjectId(parentIndex);
		}
		else
		if (!walk.idEqual(parentIndex, thisTreeIndex)) {
			statusType = StatusKind.MODIFIED;
		}
		else
		if (parentRawMode != thisRawMode) {
			statusType = StatusKind.MODE_CHANGED;
		}
		if (log.isTraceEnabled())
			log.trace("  Walk " + walk.getPath() +
				": " + statusType +
				";parentRawMode=" + parentRawMode +
				";thisRawMode=" + thisRawMode +
				";changeType=" + changeType);
		// With several parents the walk can stop at a path that differs from one parent only; for
		// the identical parent it stays NOT_TRACKED and is dropped here.
		if (statusType == StatusKind.NOT_TRACKED && !reportUnchanged)
			return;

		// prefer the mode of this tree, fall back to the parent's for deleted entries
		GitFileMode rawMode = walk.getRawMode(thisTreeIndex);
		if (rawMode == GitFileMode.MISSING)
			rawMode = walk.getRawMode(parentIndex);
		list.add(
			new BlobEntry(walk.getPath(),
			objectId,
			changeType,
			walk.getNameOffset(),
			statusType,
			parentRawMode,
			thisRawMode,
			rawMode));
	}
}

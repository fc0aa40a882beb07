/*
 * Gathers the three sides of a merge conflict for one file and hands them to a
 * ConflictSolveHandler. It leases the repository and reads the working, merge and common-ancestor
 * commits from the repository state. It then maps the file to its per-side paths through the
 * matching unresolved entry and exports each side to a file. Those files go to the handler
 * together with the working-directory file. The lease is released on every exit path.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Operation for solving a conflict in a merge conflict handler.
 */
final class ConflictSolver implements RepositoryOperation {

	@NotNull
	private final OperationHost host;

	private final ConflictSolveHandler solver;

	private final DataSource source;

	public ConflictSolver(
	    @NotNull DataSource source,
	    @NotNull OperationHost host,
	    @NotNull ConflictSolveHandler solver) {
		super();
		this.source = source;
		this.host = host;
		this.solver = solver;
	}

	@Nullable
	public Result solveConflict(@NotNull RepoAccess repoAccess, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor, @NotNull DialogParent parent) throws OperationFailedException {
		LOG.debug("Conflict Solver " + source);

		RepoLease lease = repoAccess.open(source.getRepository());
		try {
			RepoState state = lease.getRepository().getRepoState();
			CommitId workingParent = state.getWorkingParent();
			CommitId mergeParent = state.getMergeParent();
			CommitId commonAncestor = state.getCommonAncestor();
			// Without all three commits no conflict view can be built, so it returns null and no
			// handler is called; the finally block still closes the lease.
			if (workingParent == null || mergeParent == null || commonAncestor == null) {
				LOG.warn("Merging information not found for " + source + ".");
				return null;
			}

			// find unresolved entry
			RepoPath entryBase = null;
			RepoPath entryLocal = null;
			RepoPath entryOther = null;
			// The first unresolved entry whose path equals the file's path supplies the base,
			// local and other paths, which can differ from the file's own path.
			for (UnresolvedEntry entry : (List<UnresolvedEntry>) state.getUnresolved()) {
				if (Objects.equals(entry.getPath(), source.getPath())) {
					entryBase = entry.getBase();
					entryLocal = entry.getLocal();
					entryOther = entry.getOther();
					break;
				}
			}

			// Any side with no entry path, or with no matching entry at all, falls back to the
			// file's own path.
			RepoPath oursRepo = (entryLocal != null) ? entryLocal : source.getPath();
			RepoPath theirsRepo = (entryOther != null) ? entryOther : source.getPath();
			RepoPath baseRepo = (entryBase != null) ? entryBase : source.getPath();

			// Only the base export may stay null; ours and theirs are replaced by an empty
			// temporary file when their export yields nothing, so the handler always gets both
			// sides.
			Path mergedPath = toPathOrNull(new PathAtCommit(commonAncestor, baseRepo), lease);
			Path oursPath = toPathOrEmpty(new PathAtCommit(workingParent, oursRepo), lease);
			Path theirsPath = toPathOrEmpty(new PathAtCommit(mergeParent, theirsRepo), lease);

			ConflictFiles files = new ConflictFiles(
			    source,
			    oursPath, "Ours",
			    theirsPath, "Theirs",
			    DataSource.toPath(source), "Working Directory",
			    mergedPath, false);

			return solver.solveConflict(source, files, host, parent);
		} catch (IOException e) {
			throw new OperationFailedException(e);
		} finally {
			lease.close();
		}
	}

	@Nullable
	private Path toPathOrNull(@Nullable PathAtCommit ref, @NotNull RepoLease lease) throws OperationFailedException {
		if (ref == null) {
			return null;
		}

		return RevisionCompareTask.exportOptionalRevision(ref.getRef(), ref.getCommitId(), (RepositorySession) lease);
	}

	@NotNull
	private Path toPathOrEmpty(@Nullable PathAtCommit ref, @NotNull RepoLease lease) throws OperationFailedException {
		Path path = toPathOrNull(ref, lease);
		if (path != null) {
			return path;
		}

		// fall back to an empty file
		try {
			return TempDirectory.createTempFile("compare", "empty", source.getName());
		} catch (IOException e) {
			throw new OperationFailedException(e);
		}
	}

	@Override
	@Nullable
	public Result run(@NotNull Object access, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor, @NotNull DialogParent parent) throws OperationFailedException {
		return solveConflict((RepoAccess) access, options, monitor, parent);
	}

}

/*
 * Compares two files of a repository in a compare window. For each side it picks a file: the
 * working-directory copy, or the HEAD revision exported through a repository lease when the side's
 * current flag is set. It then looks up each side's local content and builds CompareData with a
 * title. Both sides are resolved through one lease opened on the left source's repository, which
 * is closed before the contents are read and the window is opened.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Operation for making a compare between local files vs. another local file.
 */
final class LocalVsLocalCompare implements RepositoryOperation {
	private final DataSource left;

	private final boolean leftCurrent;

	private final DataSource right;

	private final boolean rightCurrent;

	private final CompareHandler service;

	public LocalVsLocalCompare(DataSource left, boolean leftCurrent, DataSource right, boolean rightCurrent,
			CompareHandler service) {
		super();
		this.left = left;
		this.leftCurrent = leftCurrent;
		this.right = right;
		this.rightCurrent = rightCurrent;
		this.service = service;
	}

	@Nullable
	public Result compare(@NotNull RepoAccess repoAccess, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor, @NotNull DialogParent parent) throws OperationFailedException {
		LOG.debug("Compare Local vs. Local " + left + " - " + right);

		Path leftFile;
		Path rightFile;

		RepoLease lease = repoAccess.open(left.getRepository());
		try {
			// Both exports happen while the lease is open; the lease is closed even when an export
			// throws, and the exception then leaves the method.
			leftFile = revisionPath(left, leftCurrent, lease);
			rightFile = revisionPath(right, rightCurrent, lease);
		} finally {
			lease.close();
		}

		LocalContent leftContent = service.getFileState(left, true);
		LocalContent rightContent = service.getFileState(right, true);

		CompareSource leftSource;
		CompareSource rightSource;
		String leftTitle;
		String rightTitle;

		RepoPath leftRepoPath = left.getPath();
		// A current side gets no CompareSource and a title ending in " (CURRENT)", for example
		// "src/A.java (CURRENT)"; otherwise the source wraps the chosen file and its content.
		if (leftCurrent) {
			leftSource = null;
			leftTitle = leftRepoPath.getUnrootedPath() + " (CURRENT)";
		} else {
			leftSource = new CompareSource(leftFile, leftContent, leftContent);
			leftTitle = leftRepoPath.getUnrootedPath();
		}

		RepoPath rightRepoPath = right.getPath();
		if (rightCurrent) {
			rightSource = null;
			rightTitle = rightRepoPath.getUnrootedPath() + " (CURRENT)";
		} else {
			rightSource = new CompareSource(rightFile, rightContent, rightContent);
			rightTitle = rightRepoPath.getUnrootedPath();
		}

		CompareData leftData =
		    new CompareData(leftRepoPath.getName(), leftFile, leftFile, leftTitle, leftSource, leftContent, left);
		CompareData rightData =
		    new CompareData(rightRepoPath.getName(), rightFile, rightFile, rightTitle, rightSource, rightContent, right);

		// The window title joins both side titles in brackets, such as "[a.txt] - [b.txt
		// (CURRENT)]".
		return service.compareFiles(leftData, rightData, "[" + leftTitle + "] - [" + rightTitle + "]", true, parent);
	}

	private static Path revisionPath(DataSource source, boolean current, RepoLease lease) throws OperationFailedException {
		Path path;

		// Only the HEAD commit id of this reference is used, and only when the side is current.
		PathAtCommit headCommitRev = new PathAtCommit(lease.getRepository().getHead(), RepoPath.ROOT);
		if (current) {
			// export the file's HEAD revision
			path = RevisionCompareTask.exportRequiredRevision(source.getPath(), headCommitRev.getCommitId(), (RepositorySession) lease);
		} else {
			// use the file in the working directory
			path = DataSource.toPath(source);
		}

		return path;
	}

	/**
	 * Entry point for the operation queue; the access object is the queue's RepositoryProvider (as
	 * for RevisionCompareTask), whose sessions are the leases.
	 */
	@Override
	@Nullable
	public Result run(@NotNull Object access, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor, @NotNull DialogParent parent) throws OperationFailedException {
		return compare(repository -> ((RepositoryProvider) access).openSession(repository), options, monitor, parent);
	}

}

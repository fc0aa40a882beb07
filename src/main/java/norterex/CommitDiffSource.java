/*
 * Supplies the two sides of a file comparison for one log entry. The left side is the path at the
 * entry's target commit, and the right side is the same path at its head. Both are streamed from
 * the repository session by ContentStreamer, and getSides returns them in left, right order.
 */
package norterex;

import com.miratra.common.io.StreamSource;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommitDiffSource implements DiffSource {
	private final LogTarget pair;
	private final RootedRepository repository;

	@Nullable
	private static ContentStreamer createLeftSide(
			final LogTarget rev,
			final RepositoryAccess session,
			@Nullable final ProgressMonitor monitor) {
		final CommitId fromCid = rev.getTargetCommit();
		// Without a target commit there is no left side, and getSides then puts null in slot 0.
		if (fromCid == null) {
			return null;
		}

		return createSide(new PathAtCommit(fromCid, rev.getRevision()), session, monitor);
	}

	@Nullable
	private static ContentStreamer createRightSide(
			final LogTarget rev,
			final RepositoryAccess session,
			@Nullable final ProgressMonitor monitor) {
		final CommitId head = rev.getHead();
		// The head is used without a null check, unlike the target commit.
		return createSide(new PathAtCommit(head, rev.getRevision()), session, monitor);
	}

	public CommitDiffSource(final LogTarget pair, final RootedRepository repository) {
		this.pair = pair;
		this.repository = repository;
	}

	@Override
	public RootedRepository getRepository() {
		return this.repository;
	}

	@Override
	public RepoPath getPath() {
		return pair.getRevision();
	}

	@Override
	public StreamSource[] getSides(final RepositoryAccess session, final ProgressMonitor monitor) {
		final ContentStreamer left = createLeftSide(pair, session, monitor);
		final ContentStreamer right = createRightSide(pair, session, monitor);

		// Element 0 is null when createLeftSide found no target commit; element 1 always comes
		// from the head.
		return new StreamSource[]{left, right};
	}

	@Nullable
	private static ContentStreamer createSide(final @NotNull PathAtCommit ref,
	                                          final @NotNull RepositoryAccess session,
	                                          @Nullable final ProgressMonitor monitor) {
		return ContentStreamer.create(session, ref.getRef(), ref.getCommitId(), monitor);
	}
}

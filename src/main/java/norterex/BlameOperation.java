/*
 * Builds a blame display for one file at a given revision, or at the head when none is given. The
 * static blame method collects the annotated lines, looks up the log entries they need in one
 * call, and writes each line's text with its record into a store. It then builds the view from
 * that store after the session is closed. The operation object wraps that call and hands back a
 * result that, when applied, marks the view loaded and can select a line.
 */
package norterex;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BlameOperation extends AbstractContextOperation {

	private final DataSource file;
	private final Integer lineNumber;
	private final CommitId revision;
	private final HgSessions cache;
	private final HistoryContext context2;

	@Nullable
	public static BlameView blame(final @NotNull DataSource file, final @Nullable CommitId revision, final @NotNull HgSessions cache, final @NotNull ProgressDisplay options, final @NotNull ProgressMonitor monitor, final @NotNull DialogParent dialogParent, final @NotNull HistoryContext historyContext) throws OperationFailedException {
		BlameOperation.LOG.info("Blaming '" + file + "'.");
		// The session is closed in the finally block, whether annotating and writing succeed or
		// fail.
		final RepositorySession session = cache.open(file.getLocation(), 0, dialogParent);
		final BlameStore store;
		final String cacheKey;
		try {
			final LocalHgRepository repository = session.getRepository();

			// A null revision means the repository head.
			final CommitId revisionRef = revision == null ? repository.requireHead() : revision;
			final List<TargetSet<Integer, RepoPath, String>> blame = new ArrayList<>();
			// The callback appends each annotated line in the order it is reported, so the store
			// is later written in that order.
			session.getBlamer().annotate(file.getPath(), revisionRef, (lineNumber, path, text) -> {
				blame.add(new TargetSet<>(lineNumber, path, text));
			});
			final Set<Integer> requiredLines = new HashSet<>();
			// The number of the blamed revision is always looked up, so the header record below
			// has a log entry even if no line comes from it.
			final int headRevisionNumber = repository.getRevisionNumber(revisionRef);
			Assertions.check(headRevisionNumber >= 0);
			requiredLines.add(headRevisionNumber);
			for (final TargetSet<Integer, RepoPath, String> target : blame) {
				requiredLines.add(target.first);
			}
			// The set removes duplicates before the single lookup. For example, lines whose first
			// values are 3, 3, 7, 7 and 7, with revision 9 blamed, ask for {3, 7, 9}.
			final Map<Integer, LogEntry> logMap = RevisionResolver.resolve(repository, requiredLines, repository.getFileAccess());
			final Map<CommitId, BlameLine> annotations = new HashMap<>();

			// This record is registered under the blamed revision first, so lines from that same
			// commit reuse it instead of creating a second record.
			final BlameLine dirtyAnnotation = new BlameLine(headRevisionNumber, file.getPath(), logMap.get(headRevisionNumber));
			annotations.put(revisionRef, dirtyAnnotation);

			store = new BlameStore(true);
			final BlameWriter writer = store.openWriter(dirtyAnnotation);
			for (final TargetSet<Integer, RepoPath, String> target : blame) {
				final int lineNumber = Assertions.notNull(target.first);
				final RepoPath path = target.second;
				final String text = target.third;
				// The first value of each annotated line is used as the key into the resolved log
				// entries.
				final LogEntry info = logMap.get(lineNumber);
				final CommitId entryRevision = info.getCommitId();
				// There is one record per commit. The first line seen from a commit creates it,
				// and later lines reuse it and must carry the same path, as the check asserts.
				BlameLine entry = annotations.get(entryRevision);
				if (entry == null) {
					entry = new BlameLine(lineNumber, path, info);
					annotations.put(entryRevision, entry);
				} else {
					Assertions.check(path.equals(entry.getAuthor()));
				}
				// The text is stored as UTF-8 bytes, and the handle returned for each line is
				// closed at once.
				writer.write(text.getBytes(StandardCharsets.UTF_8), entry, null).close();
			}
			// The store is finished before the view is built from it.
			store.finish();
			cacheKey = CacheKeys.compute(repository.getRoot(), session.getWorkingPath());
		} finally {
			session.close();
		}
		// The view is built after the session has been closed, so it depends only on the store,
		// the file and the cache key.
		return ResourceManager.call(
				() -> new BlameView(
						file,
						store,
						"Blame for " + file.getName(),
						historyContext,
						cacheKey
				)
		);
	}

	/**
	 * The line number is optional; when it is given, the applied result selects that line.
	 */
	public BlameOperation(final @NotNull DataSource file, final @Nullable Integer lineNumber, final @Nullable CommitId revision, final @NotNull HgSessions cache, final @NotNull HistoryContext context2, final @NotNull RepoSettings repoSettings) {
		super(repoSettings);
		this.file = file;
		this.lineNumber = lineNumber;
		this.revision = revision;
		this.cache = cache;
		this.context2 = context2;
	}

	@Override
	@Nullable
	protected Result execute(final @NotNull ProgressDisplay options, final @NotNull ProgressMonitor monitor, final @NotNull DialogParent dialogParent) throws OperationFailedException {
		final BlameView view = blame(file, revision, cache, options, monitor, dialogParent, context2);
		if (view == null) {
			return null;
		}
		// Runs later with the frame: the view is marked loaded before the optional line is
		// selected.
		return (frame) -> {
			view.setLoaded(true);
			if (lineNumber != null) {
				view.selectLine(lineNumber);
			}
		};
	}
}

/*
 * Builds and holds an immutable snapshot of a Mercurial working-copy root: openWithFactory queries
 * a LocalHgRepository for operation state, branch, dirstate entries, head commit and revision,
 * filters and flags, then passes them to a RootFactory, which open sets to one calling the
 * constructor. Apart from the dirty flag, which callers set and clear themselves, every field is
 * fixed at construction. toFilePath and fromPath convert between repository-relative paths and
 * file-system paths under the root.
 */
package norterex;

import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.miratra.common.io.PathUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static information about a configured root for a Mercurial repository.
 */
public class RepositoryRoot implements VcsRoot, RepositoryHandle, LogRepository {

	private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.hg.root");

	@NotNull
	private final Path rootPath;

	/**
	 * Commit ID of current commit.
	 */
	@Nullable
	private final CommitId headCommit;

	/**
	 * Tree of the current commit; <code>null</code> if there is none.
	 */
	@Nullable
	private final RevisionTree headTree;

	/**
	 * Revision number of current commit.
	 */
	private final int headRevision;

	@Nullable
	private final RootValidity validity;

	@NotNull
	private final RepositoryState state;

	private final boolean loaded;

	@Nullable
	private final BookmarkRequest headBranch;

	@Nullable
	private final BookmarkRequest currentBranch;

	private final List entries;

	@Nullable
	private final DirSettings settings;

	@NotNull
	private final RootFilters filters;

	@NotNull
	private final RootFlags flags;

	private boolean dirty; 

	/**
	 * Creates an up-to-date snapshot for the given root.
	 *
	 * @param path       root to inspect
	 * @param repository current repository
	 */
	public static RepositoryRoot open(final Path path, final LocalHgRepository repository) {
	  // Always marks the root VALID; subclasses can call openWithFactory with another factory to
	  // build their own type.
	  return openWithFactory(path, RootValidity.VALID, repository, new RootFactory() {
		  public RepositoryRoot createRoot(Path rootPath, CommitId headCommit, RevisionTree headTree, int headRevision,
				  RootValidity validity, RepositoryState state, boolean loaded, BookmarkRequest headBranch,
				  BookmarkRequest currentBranch, List entries, DirSettings settings, RootFilters filters,
				  RootFlags flags) {
			  return new RepositoryRoot(rootPath, headCommit, headTree, headRevision, validity, state, loaded,
					  headBranch, currentBranch, entries, settings, filters, flags);
		  }
	  });
	}

	protected static RepositoryRoot openWithFactory(final Path path, final RootValidity validity,
			final LocalHgRepository repository, final RootFactory factory) {
		// A missing repository yields a root with no head, revision -1, NORMAL state, loaded true
		// and empty entries, filters and flags.
		if (!repository.exists()) {
			return factory.createRoot(path, null, null, -1, null, RepositoryState.NORMAL, true, null, null,
					Collections.emptyList(), null, RootFilters.empty(), RootFlags.empty());
		}
		RepositoryState state;
		// The first matching check wins, so a repository that is both rebasing and merging reports
		// REBASING.
		if (repository.hasShelvedState()) {
			state = RepositoryState.UNSHELVING;
		} else if (repository.isRebasing()) {
			state = RepositoryState.REBASING;
		} else if (repository.isGrafting()) {
			state = RepositoryState.CHERRY_PICKING;
		} else if (repository.isMerging()) {
			state = RepositoryState.MERGING;
		} else {
			state = RepositoryState.NORMAL;
		}

		BookmarkRequest currentBranch = repository.getBranch();

		final RootFilters filters = RootFilters.fromRepository(repository);

		final List entries = new ArrayList<>();
		final DirState dirState = repository.getDirState();

		// Entries are the file paths recorded in the dirstate for the current branch; they stay
		// empty without a branch or without a record for it.
		if (currentBranch != null) {
			final DirBranch changes = dirState.forBranch(currentBranch);
			if (changes != null) {
				final List<DirFile> files = changes.getFiles();
				for (final DirFile file : files) {
					entries.add(file.getPath());
				}
			}
		}

		CommitId headCommit = repository.getHead();

		// The revision stays 0 if the working revision cannot be read; the error is logged and the
		// head commit cleared, so no head tree is built.
		int headRevision = 0;
		try {
			headRevision = repository.getWorkingRevision();
		} 
		catch (CommandException exception) {
			LOG.error(exception.getMessage());
			if (headCommit != null) {
				headCommit = null;
			}
		}

		LogEntry headEntry = null;
		// A head entry is loaded only with a known head commit and a non-negative revision, for
		// example revision 12; otherwise headTree is null.
		if ((headCommit != null) && (headRevision >= 0)) {
			headEntry = repository.getRevision(headRevision);
		}

		final RevisionTree headTree =
				headEntry != null ? RevisionTree.fromRecord(RepoPath.ROOT, headEntry) : null;

		final RootFlags flags = RootFlags.fromSet(FlagSet.fromRepository(repository));

		final BookmarkRequest headBranch = dirState.getHeadBranch();
		// Directory settings come from the dirstate's head branch, which is used for nothing else
		// here.
		final DirSettings settings = headBranch != null ? dirState.settingsFor(headBranch) : null;

		BookmarkRequest currentBookmark = repository.getCurrentBranch();

		// The head-branch slot receives repository.getCurrentBranch(), the current-branch slot the
		// earlier getBranch() result, and the loaded slot repository.isEmpty().
		return factory.createRoot(path, headCommit, headTree, headRevision, validity, state, repository.isEmpty(), currentBookmark,
				currentBranch, entries, settings, filters, flags);
	}

	protected RepositoryRoot(@NotNull final Path rootPath, @Nullable final CommitId headCommit,
			@Nullable final RevisionTree headTree, int headRevision, @Nullable final RootValidity validity,
			@NotNull final RepositoryState state, final boolean loaded,
			@Nullable final BookmarkRequest headBranch, @Nullable final BookmarkRequest currentBranch,
			@NotNull final List entries, @Nullable final DirSettings settings, @NotNull final RootFilters filters,
			@NotNull final RootFlags flags) {
		this.rootPath = rootPath;
		this.headCommit = headCommit;
		this.headTree = headTree;
		this.headRevision = headRevision;
		this.validity = validity;
		this.state = state;
		this.loaded = loaded;
		this.headBranch = headBranch;
		this.currentBranch = currentBranch;
		this.settings = settings;
		// The entries list is stored as given, not copied.
		this.entries = entries;
		this.filters = filters;
		this.flags = flags;
	}

	@Override
	@NotNull
	public final Path toFilePath(@NotNull final RepoPath path) throws PathException {
		// The root path itself maps straight to the root directory without resolution.
		if (RepoPath.ROOT.equals(path)) {
			return rootPath;
		}

		final Path result;
		try {
			result = RepoPath.resolveIn(rootPath, path);
		} catch (final InvalidPathException e) {
			// Invalid path syntax is rethrown as PathException carrying the repository path.
			throw new PathException(path, e);
		}

		return result;
	}

	@Override
	@NotNull
	public final RepoPath fromPath(@NotNull final Path path) {
		// The path is expected to convert under this root; a null conversion is handed to
		// Assertions.assertNotNull.
		final RepoPath result = Assertions.assertNotNull(PathFormatter.toRepoPath(rootPath, path));

		return result;
	}

	@Override
	@NotNull
	public final Path getPath() {
		return rootPath;
	}

	/**
	 * Whether the other root is of the same directory.
	 */
	public final boolean isSameAs(@Nullable final RepositoryRoot other) {
		// Only the directory is compared, so two snapshots of one root taken at different times
		// match; null never matches.
		return other != null && rootPath.equals(other.rootPath);
	}

	@Override
	public final String toString() {
		// A missing current branch prints as <null>.
		return PathUtils.toDisplayString(rootPath)
				+ "(currentBranch=" + (currentBranch != null ? currentBranch.getName() : "<null>")
				+ ";headRevision=" + headRevision
				+ ";headCommit=" + headCommit + ")";
	}

	@Nullable
	public final RootValidity getValidity() {
		return validity;
	}

	public final boolean isDirty() {
		return dirty;
	}

	public final void setDirty(final boolean dValue) {
		// The dirty flag is the only mutable field and is not set by openWithFactory.
		dirty = dValue;
	}

	@NotNull
	public final RepositoryState getState() {
		return state;
	}

	@Nullable
	public final CommitId getHeadCommit() {
		return headCommit;
	}

	@Nullable
	public final RevisionTree getHeadTree() {
		return headTree;
	}

	public final int getHeadRevision() {
		return headRevision;
	}

	@Nullable
	public BookmarkRequest getHeadBranch() {
		return headBranch;
	}

	/**
	 * The active bookmark, which the head-branch slot holds; null without one (the slot then holds
	 * the branch's name).
	 */
	@Nullable
	public final BookmarkInfo getBookmarkInfo() {
		// For example, bookmark feature with branch default yields BookmarkInfo(feature); equal
		// values yield null.
		return headBranch != null && !headBranch.equals(currentBranch) ? new BookmarkInfo(headBranch) : null;
	}

	@Nullable
	public final BookmarkRequest getCurrentBranch() {
		return currentBranch;
	}

	@Nullable
	public final DirSettings getSettings() {
		return settings;
	}

	@NotNull
	public final List getEntries() {
		// Callers get a read-only view backed by the stored list.
		return Collections.unmodifiableList(entries);
	}

	public final boolean isLoaded() {
		return loaded;
	}

	@NotNull
	public final RootFilters getFilters() {
		return filters;
	}

	@NotNull
	public final RootFlags getFlags() {
		return flags;
	}
}

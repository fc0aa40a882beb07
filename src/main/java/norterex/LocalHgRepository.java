/*
 * Represents one local Mercurial working tree. Static helpers test a directory for the .hg and
 * .hg/store layout and search upward for it, while each instance owns one command session opened
 * through the Connector. Call open or openDefault before querying; each asserts that no session is
 * held yet. close ends the session and marks the repository closed. Most queries build a fresh
 * RepoState by running the state command on the session each time, so two calls can see different
 * states; reading getRepoState once gives one consistent snapshot.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import com.miratra.common.io.FileAccess;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LocalHgRepository {

    /**
     * Repository-relative locations of the metadata directory, its store and the two lock files,
     * built in the static block.
     */
    public static final RepoPath hgDir;
    public static final RepoPath storeDir;
    public static final RepoPath wlockPath;
    public static final RepoPath lockPath;
    protected static final JdkLogger log;

    /**
     * A directory counts only when both .hg and .hg/store are directories, so a .hg folder without
     * a store returns false.
     */
    public static boolean isRepository(Path root) {
        Path hgDir = root.resolve(".hg");
        if (!Files.isDirectory(hgDir)) {
            return false;
        } else {
            Path storeDir = hgDir.resolve("store");
            return Files.isDirectory(storeDir);
        }
    }

    public static boolean hasHgrc(Path repoRoot) {
        // A null root gives false instead of failing.
        return repoRoot != null && Files.isRegularFile(repoRoot.resolve(".hg/hgrc"));
    }

    public static Path hgDirOf(Path repoRoot) {
        return RepoPath.resolveStrict(repoRoot, hgDir);
    }

    @Nullable
    public static Path findWorkingTree(Path currentPath) {
        Path repoRoot = findRootUpward(currentPath);
        return repoRoot != null && isRepositoryRoot(repoRoot) ? repoRoot : null;
    }

    private final Path root;
    private final RepositoryListener listener;
    private final Connector factory;
    /**
     * Null until open or openDefault runs, and null again after close; queries made without a
     * session pass null on to RepoState and the other readers.
     */
    private CommandSession session;
    /**
     * Set by close and never cleared; getHead and isEmpty are the methods that assert it is false.
     */
    private boolean closed;

    LocalHgRepository(Path root, @NotNull RepositoryListener listener, @NotNull Connector factory) {
        this.root = root;
        this.listener = listener;
        this.factory = factory;
    }

    @NotNull
    public final Path getRoot() {
        Path root = this.root;
        if (root == null) throw new IllegalStateException("@NotNull method must not return null");
        return root;
    }

    public final void register() {
        // Hands this instance to the listener through releaseRepository.
        this.listener.releaseRepository(this);
    }

    public void open(@Nullable HgExecutableCheck listener, @Nullable GitProcessOptions options) {
        // Checks that no session is held yet before opening a new one.
        Assertions.check(session == null);
        session = factory.openSession(root, listener, options);
    }

    public void openDefault() {
        Assertions.check(session == null);
        session = factory.openSession(root, null, null);
    }

    /**
     * Closing twice does no harm: the session is released once and the flag stays set.
     */
    void close() {
        if(this.session != null) {
            this.session.close();
            this.session = null;
        }

        this.closed = true;
    }

    public RepoStatus getStatus() {
        return RepoStatus.of(this.session);
    }

    /**
     * Checks the metadata directory on disk rather than the session, so it works before open.
     */
    public boolean exists() {
        Path repoRoot = this.root;
        Path metaDir = hgDirOf(repoRoot);
        return Files.isDirectory(metaDir);
    }

    public boolean isMerging() {
        // Each call runs the state command anew; use getRepoState to read several fields from one
        // result.
        RepoState repoState = RepoState.read(this.session);
        return repoState.getMode() == MergeMode.Merging;
    }

    public boolean isGrafting() {
        RepoState repoState = RepoState.read(session);
        return repoState.getMode() == MergeMode.Grafting;
    }

    /**
     * Checks for a regular file named shelvedstate inside the metadata directory, without using
     * the session.
     */
    public boolean hasShelvedState() {
        Path repoRoot = this.root;
        Path metaDir = hgDirOf(repoRoot);
        Path shelveStatePath = metaDir.resolve("shelvedstate");
        return Files.isRegularFile(shelveStatePath);
    }

    @Nullable
    public CommitId getHead() {
        // Checks the repository has not been closed; the result is null when the state output
        // listed no heads.
        Assertions.check(!this.closed);
        RepoState repoState = RepoState.read(this.session);
        return repoState.getWorkingParent();
    }

    @NotNull
    public CommitId requireHead() throws OperationFailedException {
        // Turns a missing head into a checked OperationFailedException for callers that cannot
        // proceed without one.
        CommitId id = this.getHead();
        if (id == null) {
            throw new OperationFailedException("Repository has no HEAD.");
        } else {
            return id;
        }
    }

    /**
     * The same as {@link #getHead()}: the parent of the working directory.
     */
    @Nullable
    public CommitId getWorkingParent() {
        return getHead();
    }

    /**
     * The same as {@link #exists()}.
     */
    public boolean isValid() {
        return exists();
    }

    /**
     * Returns the workingRev field, which RepoState reads from the headrev entry of the state
     * output.
     */
    public int getWorkingRevision() {
        RepoState repoState = RepoState.read(this.session);
        return repoState.getWorkingRev();
    }

    @Nullable
    public CommitId getTip() {
        RepoState repoState = RepoState.read(this.session);
        return repoState.getTip();
    }

    public CommitId requireTip() throws OperationFailedException {
        CommitId tip = this.getTip();
        if (tip == null) {
            throw new OperationFailedException("Repository has no TIP.");
        } else {
            return tip;
        }
    }

    public FileLog getFileLog(@NotNull RepoPath fileAlias, @NotNull CommitId revision) {
        if (fileAlias == null) throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        if (revision == null) throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
        return FileLogQuery.create(this.session, revision, fileAlias);
    }

    public int getRevisionNumber(@NotNull CommitId revisionId) throws OperationFailedException {
        if (revisionId == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        } else {
            // Resolves the single id through RevisionResolver and looks it up in the returned map;
            // an id the resolver leaves out yields OperationFailedException.
            LogEntry entry = RevisionResolver.resolveAll(this, Collections.singleton(revisionId)).get(revisionId);
            if (entry == null) {
                throw new OperationFailedException("Could not determine revision for " + revisionId);
            } else {
                return entry.getRevision();
            }
        }
    }

    @Nullable
    public BookmarkRequest getCurrentBranch() {
        RepoState repoState = RepoState.read(this.session);
        BookmarkRequest branch = repoState.getBranch();
        BookmarkRequest bookmark = repoState.getBookmark();
        // An active bookmark wins over the branch: branch default with bookmark feature returns
        // feature.
        return bookmark != null ? bookmark : branch;
    }

    @Nullable
    public BookmarkRequest getBranch() {
        RepoState repoState = RepoState.read(this.session);
        return repoState.getBranch();
    }

    @Nullable
    public BookmarkRequest getBookmark() {
        RepoState repoState = RepoState.read(this.session);
        return repoState.getBookmark();
    }

    public boolean isEmpty() {
        Assertions.check(!this.closed);
        RepoState repoState = RepoState.read(this.session);
        // A repository whose state reports no tip counts as empty.
        return repoState.getTip() == null;
    }

    @NotNull
    public LogEntry getRevision(int revisionNumber) {
        try {
            // Negative revision numbers are checked before any lookup.
            Assertions.check(revisionNumber >= 0);
            LogEntry entry = LogEntry.loadLogEntry(this.session, revisionNumber);
            if (entry == null) {
                // A revision the loader cannot find becomes OperationFailedException, rethrown
                // undeclared below.
                throw new OperationFailedException("Could not find revision " + revisionNumber + '.');
            } else {
                return entry;
            }
        } catch (Throwable thrown) {
            // Checked exceptions, including OperationFailedException, leave this method undeclared.
            throw sneakyThrow(thrown);
        }
    }

    public RepoState getRepoState() {
        return RepoState.read(this.session);
    }

    /**
     * The revision number of the working directory's parent: what a discard reverts files to.
     */
    public int getModeFlags() {
        return getRepoState().getWorkingRev();
    }

    public PatchQueue getPatchQueue() {
        // Runs the patch-queue commands on the session on every call; see PatchQueue.load.
        return PatchQueue.load(this.session);
    }

    public boolean isRebasing() {
        RepoState repoState = RepoState.read(this.session);
        return repoState.getMode() == MergeMode.Rebasing;
    }

    @NotNull
    public CommandSession getSession() {
        CommandSession session = this.session;
        if (session == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        } else {
            return session;
        }
    }

    @NotNull
    public DirState getDirState() {
        DirState dirState = DirState.of(this.session);
        if (dirState == null) throw new IllegalStateException("@NotNull method must not return null");
        return dirState;
    }

    @NotNull
    public FileAccess getFileAccess() {
        // The file access comes from the Connector, not the session, so it is available before
        // open.
        FileAccess fileAccess = this.factory.getFileSystem();
        if (fileAccess == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        } else {
            return fileAccess;
        }
    }

    @NotNull
    public GitRevision getCurrentRef() throws OperationFailedException {
        // requireHead runs first, so a repository without a head throws even when a bookmark is
        // active.
        CommitId head = this.requireHead();
        BookmarkRequest bookmark = this.getBookmark();
        if (bookmark != null) {
            // An active bookmark is returned as the ref; otherwise the head id is wrapped in a
            // CommitIdView.
            return bookmark;
        } else {
            return new CommitIdView(head);
        }
    }

    @Nullable
    private static Path findRootUpward(Path currentPath) {
        if (log.isDebugEnabled()) log.debug("Trying to find working tree at " + currentPath);

        if(isRepository(currentPath)) {
            return currentPath;
        }

        Path parent = currentPath.getParent();
        // Recurses one level per parent directory; the null parent of the file-system root ends
        // the search.
        return parent != null ? findRootUpward(parent) : null;
    }

    private static boolean isRepositoryRoot(Path currentPath) {
        return isRepository(currentPath);
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable propagates unchanged; at the
        // call site T is inferred as RuntimeException, and the return type only lets callers write
        // throw sneakyThrow(...).
        throw (T) thrown;
    }

    static {
        // wlock sits directly in .hg, while lock sits one level deeper under .hg/store.
        hgDir = RepoPath.fromRelative(".hg");
        storeDir = RepoPath.resolveName(hgDir, "store");
        wlockPath = RepoPath.resolveName(hgDir, "wlock");
        lockPath = RepoPath.resolveName(storeDir, "lock");
        log = LoggerFactory.getLogger("norterex.repository");
    }
}

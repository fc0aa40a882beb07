/*
 * Finds a Git repository's administrative directory from a directory on disk and wraps the result
 * in a handle that answers questions about refs, HEAD, operation state, config and merge or squash
 * messages. The static helpers try three layouts in turn: a .git directory, a .git file holding a
 * "gitdir:" line, or a bare layout with refs and objects. resolveAdminPaths then checks linked
 * work trees through their commondir and gitdir files. An instance computes its path pair once in
 * the constructor, and every later query goes through getGitRepo, which opens one GitRepository
 * and caches it under the instance lock until closeCache or release drops it.
 */
package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import com.miratra.common.io.PathUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Instances are built only inside the package and hold their DirectoryProvider, so deregister can
 * remove them from it. Most instance queries call Assertions.require on paths.gitDir before
 * touching the repository.
 */
public class LocalGitRepository implements LoadContext {

    private static final JdkLogger log = LoggerFactory.getLogger("norterex.repository");

    public static final RepoPath DOT_GIT = RepoPath.fromRelative(".git");
    public static final RepoPath LFS_DIR = RepoPath.fromRelative("lfs");

    /**
     * This is the non-throwing form of resolveAdminDir. Any OperationFailedException becomes null
     * and is logged only at debug level.
     */
    @Nullable
    public static Path findAdminDir(Path dir) {
        try {
            return resolveAdminDir(dir);
        } catch (OperationFailedException e) {
            if (log.isDebugEnabled()) {
                log.debug("No admin directory at " + dir + ": " + e.getMessage());
            }
            return null;
        }
    }

    /**
     * The layouts are tried in a fixed order. A .git file whose first line gives no usable gitdir
     * falls through to the bare check instead of failing. The bare check skips a directory whose
     * own name equals DOT_GIT's name, so passing /repo/.git directly throws even though it holds
     * refs and objects.
     */
    @NotNull
    public static Path resolveAdminDir(Path dir) {
        Path adminDir = RepoPath.resolveStrict(dir, DOT_GIT);
        if (Files.isDirectory(adminDir)) {
            if (log.isDebugEnabled()) {
                log.debug("Admin directory for " + dir +  " found at " + adminDir);
            }
            return adminDir;
        }
        if (Files.isRegularFile(adminDir)) {
            if (log.isDebugEnabled()) {
                log.debug(".git file found for " + dir +  " found at " + adminDir);
            }
            Path gitDirFromFile = readGitdirFile(adminDir);
            if (log.isDebugEnabled()) {
                log.debug(".git file points to " + gitDirFromFile);
            }
            // readGitdirFile returns null for a missing, empty or malformed file, so only a
            // readable pointer ends the search here.
            if (gitDirFromFile != null) {
                return gitDirFromFile;
            }
        }

        // a bare repository: the directory itself contains refs and objects
        if (!PathUtils.getName(dir).equals(DOT_GIT.getName()) && Files.isDirectory(dir.resolve("refs")) && Files.isDirectory(dir.resolve("objects"))) {
            if (log.isDebugEnabled()) {
                log.debug("Admin directory for " + dir +  " found at " + dir);
            }
            return dir;
        }

        // This is reached when none of the three layouts match, so callers such as findAdminDir
        // and hasAdminDir turn it into null or false.
        throw new OperationFailedException("Admin area for repository at '" + dir + "' does not exist.");
    }

    /**
     * This always uses FileFilters.DEFAULT and passes a null work tree, so only the admin
     * directory itself is validated. A failed resolution answers false.
     */
    public static boolean hasAdminDir(@NotNull Path dir) {
        FileFilters fs = FileFilters.DEFAULT;
        try {
            return GitRepository.isValidRepository(null, resolveAdminDir(dir), fs);
        } catch (OperationFailedException e) {
            return false;
        }
    }

    /**
     * The argument is handed to loadPaths as the base directory, so the admin directory is
     * resolved from it rather than used as given. Both resolution failures and IO errors from
     * reading commondir or gitdir answer false.
     */
    public static boolean isRepositoryDir(Path adminDir, FileFilters fileFilters) {
        try {
            return isValidPaths(loadPaths(adminDir, fileFilters), fileFilters);
        } catch (IOException | OperationFailedException e) {
            if (log.isDebugEnabled()) {
                log.debug(e.getMessage(), e);
            }
            return false;
        }
    }

    /**
     * Unlike isRepositoryDir, only a resolution failure answers false. An IOException while
     * reading linked work-tree files is rethrown as OperationFailedException.
     */
    public static boolean isValidRepository(Path dir, FileFilters fileFilters) throws OperationFailedException {
        Path adminDir;
        try {
            adminDir = resolveAdminDir(dir);
        } catch (OperationFailedException e) {
            log.warn(e.getMessage());
            return false;
        }

        try {
            return isValidPaths(resolveAdminPaths(dir, adminDir, fileFilters), fileFilters);
        } catch (IOException e) {
            throw new OperationFailedException(e);
        }
    }

    /**
     * A .git entry, whether file or directory, must exist directly under dir, so a valid bare
     * repository answers false here.
     */
    public static boolean hasGitDirectory(Path dir, FileFilters fileFilters) {
        return isRepositoryDir(dir, fileFilters) && Files.exists(dir.resolve(DOT_GIT.getName()));
    }

    public static boolean isSvnRepo(LocalGitRepository repo) {
        return isSvnRepository(repo.directory);
    }

    /**
     * A repository counts as an svn one when its resolved admin directory has an svn subdirectory.
     * A failed resolution answers false.
     */
    public static boolean isSvnRepository(Path dir) {
        try {
            Path adminDir = resolveAdminDir(dir);
            return Files.isDirectory(adminDir.resolve("svn"));
        } catch (OperationFailedException e) {
            return false;
        }
    }

    /**
     * This walks upward one parent at a time, returning the first directory, starting with dir
     * itself, for which isRepositoryDir holds, and null once the filesystem root has no parent.
     * For example, from /a/b/c with a repository at /a it checks /a/b/c, then /a/b, and returns
     * /a. The recursion depth equals the path depth.
     */
    @Nullable
    public static Path findWorkingTree(@NotNull Path dir, @NotNull FileFilters fileFilters) {
        if (log.isDebugEnabled()) {
            log.debug("Trying to find working tree at " + dir);
        }

        // Normalizing first means a path such as /a/b/.. is checked as /a, and its parent is /
        // rather than /a/b.
        Path normDir = dir.normalize();
        if (isRepositoryDir(normDir, fileFilters)) {
            return normDir;
        }

        Path parent = normDir.getParent();
        if (parent == null) {
            return null;
        } else {
            return findWorkingTree(parent, fileFilters);
        }
    }

    /**
     * The first repository found above dir must also have a .git entry. If that one is bare, the
     * result is null and the search does not go further up.
     */
    @Nullable
    public static Path findWorkingTreeRoot(@NotNull Path dir, @NotNull FileFilters fileFilters) {
        Path workingTree = findWorkingTree(dir, fileFilters);
        if (workingTree == null || !hasGitDirectory(workingTree, fileFilters)) {
            return null;
        }
        return workingTree;
    }

    /**
     * A null dir answers false. Only dir itself is checked, because walkUpwards is false.
     */
    public static boolean isRepositoryAt(Path dir, FileFilters fileFilters) {
        if (dir == null) {
            return false;
        }

        return isRepositoryDirAt(dir, fileFilters, false);
    }

    /**
     * This is a quick filesystem heuristic that uses no FileFilters and does no validation. It
     * accepts a .git/config file with refs and objects beside it, any regular .git file without
     * reading its content, or a bare layout with config, refs and objects in path itself.
     */
    public static boolean looksLikeRepository(Path path) {
        if (path == null) {
            return false;
        }
        if (Files.isRegularFile(path.resolve(".git/config")) && hasRefsAndObjects(path.resolve(".git"))) {
            return true;
        }
        if (Files.isRegularFile(path.resolve(".git"))) {
            return true;
        }
        return Files.isRegularFile(path.resolve("config")) && hasRefsAndObjects(path);
    }

    public static boolean hasRefsAndObjects(@NotNull Path path) {
        return Files.isDirectory(path.resolve("refs")) && Files.isDirectory(path.resolve("objects"));
    }

    /**
     * Absolute values are returned unnormalized. Relative ones are resolved against baseDir and
     * normalized, so base /r/.git with "../../wt/.git" gives /wt/.git.
     */
    public static Path resolveLinkedPath(Path baseDir, String pathFile) throws IOException {
        Path linkedPath = PathUtils.toPath(pathFile);
        if (linkedPath == null) {
            throw new IOException("Invalid path " + pathFile);
        }
        if (linkedPath.isAbsolute()) {
            return linkedPath;
        } else {
            return PathUtils.resolve(baseDir, pathFile).normalize();
        }
    }

    /**
     * The includeBisect flag gates the whole state check, not only BISECTING, and opening the
     * repository there can throw. The lock-file test runs either way. A failed admin-directory
     * resolution is logged as a warning and answers false.
     */
    public static boolean hasOperationInProgress(Path baseDir, boolean includeBisect, FileFilters fileFilters) {
        try {
            Path adminDir = resolveAdminDir(baseDir);
            if (includeBisect) {
                RepositoryOperationState state;
                // The repository is opened with the resolved admin directory.
                // The state is read inside try-with-resources so the handle is closed before the
                // lock-file check.
                try (GitRepository bareGitRepo = GitRepository.open2(baseDir, adminDir, fileFilters)) {
                    state = bareGitRepo.getRepositoryState();
                }
                // Any of these seven states counts as an operation in progress. Other states fall
                // through to the lock-file test.
                if (state == RepositoryOperationState.BISECTING ||
                    state == RepositoryOperationState.CHERRY_PICKING ||
                    state == RepositoryOperationState.MERGING ||
                    state == RepositoryOperationState.REBASING_INTERACTIVE ||
                    state == RepositoryOperationState.REBASING_MERGE ||
                    state == RepositoryOperationState.REBASING_REBASING ||
                    state == RepositoryOperationState.REVERTING) {
                    return true;
                }
            }

            // An index.lock or HEAD.lock file is treated as a write in progress by another
            // process, whatever the repository state.
            Path indexLockFile = adminDir.resolve("index.lock");
            Path headLockFile = adminDir.resolve("HEAD.lock");
            return Files.isRegularFile(indexLockFile) || Files.isRegularFile(headLockFile);
        } catch (OperationFailedException e) {
            log.warn(e.getMessage());
            return false;
        }
    }

    /**
     * This is synchronized on the class. When a working tree is found at or above baseDir, the
     * repository's config file is loaded with the system config as its parent. Otherwise, or when
     * baseDir is null, the system config alone is returned.
     */
    @NotNull
    public static synchronized GitConfigFile loadConfig(@Nullable Path baseDir, @NotNull FileFilters fileFilters) {
        GitConfigFile sysConfig = GitRepository.loadConfig(fileFilters);
        Path dir = baseDir != null ? findWorkingTree(baseDir, fileFilters) : null;
        if (dir != null) {
            GitConfigFile repoConfig = GitConfigFile.openFileWithParent(sysConfig, resolveAdminDir(dir).resolve("config"), fileFilters);
            repoConfig.load(); // may throw ConfigException
            return repoConfig;
        } else {
            return sysConfig;
        }
    }

    /**
     * The given path itself is read as a file by readCommitFile. A missing file or an empty first
     * line hands null to peelToCommitOrNull, while a malformed SHA throws.
     */
    @Nullable
    public static CommitId readHeadCommit(@NotNull Path gitDir, @NotNull GitRepository gitRepo) throws OperationFailedException {
        return GitRepository.peelToCommitOrNull(readCommitFile(gitDir), gitRepo);
    }

    /**
     * Both TRUE and INPUT count as autocrlf being on. A missing, unreadable or unrecognised value
     * yields the FALSE default.
     */
    public static boolean isAutoCrlf(GitRepository gitRepo) {
        AutoCrlfMode autoCrlf = getEnumConfig(gitRepo, "core", "autocrlf", AutoCrlfMode.FALSE);
        return autoCrlf == AutoCrlfMode.TRUE || autoCrlf == AutoCrlfMode.INPUT;
    }

    /**
     * Assertions.require rejects a section or key that contains a NUL character before the config
     * is read.
     */
    public static boolean getBooleanConfig(@NotNull GitRepository gitRepo, @NotNull String section, @NotNull String key, boolean defaultValue) {
        Assertions.require(!section.contains("\0"));
        Assertions.require(!key.contains("\0"));
        try {
            return gitRepo.getConfig().getBoolean(section, key, defaultValue);
        } catch (ConfigException e) {
            // A broken config answers the caller's defaultValue.
            return defaultValue;
        }
    }

    /**
     * This goes through repo.getGitRepo(), so it opens and caches the repository handle if it is
     * not open yet.
     */
    public static RefUpdater getRefStore(LocalGitRepository repo) {
        return GitRepository.openCache(repo.getGitRepo());
    }

    /**
     * The upward search decides the source. With no working tree the global config is returned.
     * Otherwise the repository config is loaded from the resolved admin directory. Unlike
     * loadConfig, this method is not synchronized.
     */
    @NotNull
    public static ConfigAccessor loadEffectiveConfig(@NotNull Path baseDir, @NotNull FileFilters fileFilters) {
         Path wtRoot = findWorkingTree(baseDir, fileFilters);
         Path adminDir = wtRoot != null ? resolveAdminDir(wtRoot) : null;
         if (wtRoot == null) {
             return GitRepository.loadConfig(fileFilters);
         } else {
             return GitRepository.loadRepoConfig(adminDir, fileFilters);
         }
    }

    /**
     * The result is never null. Any OperationFailedException is logged at error level together
     * with its stack trace, and baseDir is returned unchanged.
     */
    @NotNull
    public static Path resolveWorkTreeRoot(@NotNull Path baseDir, @NotNull FileFilters fileFilters) {
        try {
            return resolveWorktreeFromConfig(baseDir, fileFilters);
        } catch (OperationFailedException e) {
            log.error(e.getMessage(), e);
            return baseDir;
        }
    }

    /**
     * Only the first line is read, and it must start with exactly "gitdir:", so leading whitespace
     * or other letter case yields null. The trimmed value is resolved against the file's parent.
     * For example, /wt/.git holding "gitdir: ../r/.git/worktrees/wt" gives /r/.git/worktrees/wt.
     * Any IO error also yields null.
     */
    @Nullable
    public static Path readGitdirFile(Path gitFile) {
        try {
            if (!Files.isRegularFile(gitFile)) {
                return null;
            }

            String line;
            try (BufferedReader r = Files.newBufferedReader(gitFile)) {
                line = r.readLine();
            }

            if (line == null) {
                return null;
            }

            if (!line.startsWith("gitdir:")) {
                return null;
            }

            String gitDir = StringHelpers.trimToNull(line.substring("gitdir:".length()));
            if (gitDir == null) {
                return null;
            }

            return resolveLinkedPath(gitFile.getParent(), gitDir);
        } catch (IOException e) {
            return null;
        }
    }

    @NotNull
    private final Path directory;
    private final DirectoryProvider registry;
    private final FileFilters fileSystem;
    @NotNull
    private final RepositoryOpenPaths paths;
    /**
     * The work-tree kind is fixed at construction from whether the work tree has an svn directory.
     * It is passed to every commit walk built by getRefDb and getRefTable.
     */
    private final WorkTreeKind workTreeKind;
    @Nullable
    private GitRepository repo;
    @NotNull
    private final IndexStateReader indexStateReader;

    /**
     * A failed path resolution does not reject the directory. The failure is logged as a warning,
     * and a fallback pair built from a null and directory is stored, so the problem surfaces later
     * through isValid or checkValid.
     */
    LocalGitRepository(@NotNull Path directory, @NotNull DirectoryProvider registry, @NotNull FileFilters fileSystem, @NotNull IndexStateReader indexStateReader) {
        this.directory = directory;
        this.registry = registry;

        RepositoryOpenPaths bd;
        try {
            bd = loadPaths(directory, fileSystem);
        } catch (IOException | OperationFailedException e) {
            log.warn("No admin directory at " + directory + ": " + e.getMessage());
            bd = new RepositoryOpenPaths(null, directory);
        }
        this.paths = bd;

        this.fileSystem = fileSystem;
        this.workTreeKind = RepositoryPaths.forWorkTree(directory.toFile()).getSvnDir().isDirectory() ? SvnWorkTreeKind.INSTANCE : WorkTreeKind.DEFAULT;
        this.indexStateReader = indexStateReader;
    }

    @NotNull
    public final Path getDirectory() {
        return directory;
    }

    public final void deregister() {
        registry.unregister(this);
    }

    /**
     * After this call the next getGitRepo opens a fresh handle. Synchronizing keeps the close from
     * racing a concurrent open.
     */
    synchronized void closeCache() {
        if (repo != null) {
            repo.close();
            repo = null;
        }
    }

    public final boolean hasWorkTree() {
        return paths.gitDir != null;
    }

    /**
     * The filesystem is re-checked on every call, so a repository deleted after construction turns
     * invalid here.
     */
    public boolean isValid() {
        return paths.gitDir != null && isValidPaths(paths, fileSystem);
    }

    @NotNull
    public final Path getWorkTreeDir() {
        return Assertions.require(paths.gitDir);
    }

    // The Git directory (.git, or the linked work tree's admin directory).
    @NotNull
    public final Path getGitDir() {
        return Assertions.require(paths.gitDir);
    }

    @NotNull
    public final Path getAdminDir() {
        return Assertions.require(paths.workTree);
    }

    @NotNull
    public FileFilters getFileSystem() {
        return fileSystem;
    }

    /**
     * At debug level a new Exception is logged, so the stack trace shows which caller met the
     * invalid repository.
     */
    public void checkValid() {
        if (!isValid()) {
            if (log.isDebugEnabled()) {
                log.debug("Repository '" + directory + "' is not valid.", new Exception());
            }
            throw new InvalidRepositoryException(directory);
        }
    }

    /**
     * This answers null for a bare repository, which has no index. Otherwise the reader parses the
     * index of the cached repository.
     */
    @Nullable
    public IndexState getIndexState() {
        if (getGitRepo().isBare()) {
            return null;
        }
        return indexStateReader.readIndexState(getGitRepo());
    }

    /**
     * The lock is reentrant, so the nested synchronized closeCache call does not deadlock.
     */
    public synchronized void release() {
        // release the cached repository object:
        closeCache();
    }

    /**
     * All refs of the repository, included, none excluded.
     */
    @NotNull
    public RefSet getRefs() {
        // The LinkedHashSet keeps the order from getSortedRefNames while dropping any duplicate
        // names.
        return RefSet.of(new LinkedHashSet<>(RefDatabase.load(getGitRepo(), true).getSortedRefNames()));
    }

    /**
     * Puts every ref with the commit it points to into the table, by full name; with
     * applyRefLimits the configured ref limits filter them first.
     */
    public void loadRefs(@NotNull RefTable table, boolean applyRefLimits) {
        final RefDatabase refs = RefDatabase.load(getGitRepo(), applyRefLimits);
        for (GitRef name : refs.getRefNames()) {
            final CommitId commit = refs.getCommit(name);
            // Refs that do not resolve to a commit are left out of the table.
            if (commit != null) {
                table.put(name.getFullName(), commit);
            }
        }
    }

    /**
     * A resolver that knows the current branch and, for each configured branch, the ref it tracks
     * (branch.<name>.remote/merge), where that ref is in the table.
     */
    @NotNull
    public RefResolver createResolver(@NotNull RefTable refs) {
        // Branches missing either branch.<name>.remote or branch.<name>.merge are skipped. For
        // example, branch.feature with remote origin and merge refs/heads/main maps feature to
        // GitRef.remote("origin", "main"), but only when that ref's full name is already in the
        // table.
        final RefResolver resolver = new RefResolver(getCurrentBranch());
        final GitConfigFile config = getGitRepo().getConfig();
        for (String branch : config.getSubsections("branch")) {
            final String remote = config.getString("branch", branch, "remote");
            final String merge = config.getString("branch", branch, "merge");
            if (remote == null || merge == null) {
                continue;
            }
            final GitRef mergeRef = GitRef.of(merge);
            // remote "." tracks a local branch
            final GitRef tracked = ".".equals(remote) ? GitRef.branch(mergeRef.getNameWithoutRemote()) : GitRef.remote(remote, mergeRef.getBranchName());
            if (refs.get(tracked.getFullName()) != null) {
                resolver.setAuxiliaryRef(GitRef.branch(branch), tracked);
            }
        }
        return resolver;
    }

    @NotNull
    public synchronized GitRepository getGitRepo() {
        if (repo == null) {
            repo = GitRepository.open2(paths.workTree, paths.gitDir, fileSystem);
        }
        return repo;
    }

    public @NotNull WorkTreeKind getWorkTreeKind() {
        return workTreeKind;
    }

    /**
     * Each of these state queries reads the state afresh from the cached repository, so the
     * answers track the admin directory as it changes.
     */
    public boolean isMerging() {
        Assertions.require(paths.gitDir);
        return getGitRepo().getRepositoryState() == RepositoryOperationState.MERGING;
    }

    public boolean isRebasing() {
        Assertions.require(paths.gitDir);
        RepositoryOperationState state = getGitRepo().getRepositoryState();
        // All three rebase variants count, including the interactive one that isInteractiveRebase
        // tests alone.
        return state == RepositoryOperationState.REBASING_INTERACTIVE || state == RepositoryOperationState.REBASING_MERGE || state == RepositoryOperationState.REBASING_REBASING;
    }

    public boolean isInteractiveRebase() {
        Assertions.require(paths.gitDir);
        return getGitRepo().getRepositoryState() == RepositoryOperationState.REBASING_INTERACTIVE;
    }

    public boolean isCherryPicking() {
        Assertions.require(paths.gitDir);
        return getGitRepo().getRepositoryState() == RepositoryOperationState.CHERRY_PICKING;
    }

    public boolean isReverting() {
        Assertions.require(paths.gitDir);
        return getGitRepo().getRepositoryState() == RepositoryOperationState.REVERTING;
    }

    public boolean isBisecting() {
        Assertions.require(paths.gitDir);
        return getGitRepo().getRepositoryState() == RepositoryOperationState.BISECTING;
    }

    /**
     * Unlike most queries this needs no valid paths. A null gitDir simply answers false.
     */
    public boolean hasLfsDir() {
        return paths.gitDir != null && Files.isDirectory(RepoPath.resolveStrict(paths.gitDir, LFS_DIR));
    }

    /**
     * This answers true only when HEAD resolves to no commit and the repository has no refs at
     * all. A repository whose HEAD is unborn but which has other branches is not clean.
     */
    public boolean isClean() {
        Assertions.require(paths.gitDir);
        GitRepository gitRepo = getGitRepo();
        if (gitRepo.resolveHeadCommit() != null) {
            return false;
        }
        return GitRepository.getAllRefs(gitRepo).size() == 0;
    }

    /**
     * The result is null whenever the resolved head lacks either a commit or a ref.
     */
    @Nullable
    public GitRef getCurrentBranch() {
        Assertions.require(paths.gitDir);
        ObjectRefPair head = getResolvedHead();
        return head != null ? head.getCommitRef() : null;
    }

    @Nullable
    public ObjectRefPair getResolvedHead() {
        Assertions.require(paths.gitDir);
        // The resolver's state fields are cast to CommitId and GitRef, and a pair is built only
        // when both are present.
        CachedEditState state = HeadRefResolver.resolveHeadRef(getGitRepo());
        CommitId commit = (CommitId) state.commit;
        GitRef ref = (GitRef) state.ref;
        return commit != null && ref != null ? new ObjectRefPair(commit, ref) : null;
    }

    /**
     * The text comes from MERGE_MSG in paths.gitDir, and a missing file yields null.
     */
    @Nullable
    public String getMergeMessage() {
        return readFileContent("MERGE_MSG");
    }

    /**
     * A null message deletes MERGE_MSG instead of writing an empty file.
     */
    public void setMergeMessage(@Nullable String message) throws OperationFailedException {
        writeFileContent(message, "MERGE_MSG");
    }

    public List listEntries(boolean expand) {
        return GitRepository.getMergeHeads(getGitRepo(), expand);
    }

    @Nullable
    public String getSquashMessage() {
        return readFileContent("SQUASH_MSG");
    }

    /**
     * A null message deletes SQUASH_MSG, mirroring setMergeMessage.
     */
    public void setSquashMessage(@Nullable String message) throws OperationFailedException {
        writeFileContent(message, "SQUASH_MSG");
    }

    @Nullable
    public CommitId resolveHead() {
        Assertions.require(paths.gitDir);
        return resolveRevision(GitRef.HEAD);
    }

    /**
     * An unborn or unresolvable HEAD is turned into an OperationFailedException instead of null.
     */
    @NotNull
    public CommitId requireHead() throws OperationFailedException {
        Assertions.require(paths.gitDir);
        CommitId head = resolveHead();
        if (head == null) {
            throw new OperationFailedException("Could not resolve HEAD.");
        }
        return head;
    }

    @Nullable
    public CommitId resolveRevision(@NotNull GitRevision rev) {
        Assertions.require(paths.gitDir);
        // Commit ids are returned as given without checking that they exist. Any other revision is
        // cast to GitRef, so other GitRevision types throw ClassCastException.
        if (rev instanceof CommitIdView) {
            return ((CommitIdView)rev).getCommitId();
        } else {
            GitRef ref = (GitRef) rev;
            return getGitRepo().resolveRef(ref);
        }
    }

    /**
     * This is the throwing form of resolveRevision, and its message uses rev.describe().
     */
    public CommitId resolveCommit(@NotNull GitRevision rev) {
        Assertions.require(paths.gitDir);
        CommitId commitId = resolveRevision(rev);
        if (commitId == null) {
            throw new OperationFailedException("Could not resolve commit '" + rev.describe() + "'.");
        }
        return commitId;
    }

    /**
     * The fallback order is HEAD, then master, then the first name from getRefNames that resolves.
     * For example, an unborn HEAD in a repository holding only refs/heads/dev yields dev's commit.
     * The result is null when nothing resolves.
     */
    @Nullable
    public CommitId resolveDefaultCommit() {
        Assertions.require(paths.gitDir);
        CommitId head = resolveHead();
        if (head != null) {
            return head;
        }

        CommitId master = resolveRevision(GitRef.MASTER);
        if (master != null) {
            return master;
        }

        List<String> refs = GitRepository.getRefNames(getGitRepo());
        for (String ref : refs) {
            CommitId commitId2 = resolveRevision(GitRef.of(ref));
            if (commitId2 != null) {
                return commitId2;
            }
        }
        return null;
    }

    @Nullable
    public CommitId resolveSpec(@NotNull TreeRef s) throws OperationFailedException {
        Assertions.require(paths.gitDir);
        return getGitRepo().resolveTreeRef(s);
    }

    /**
     * A new commit walk is built through getRefDb on every call.
     */
    public boolean containsCommit(@NotNull CommitId commitId) {
        Assertions.require(paths.gitDir);
        return GitRepository.findCommit(getRefDb(), commitId) != null;
    }

    @NotNull
    public GitCommitInfo getCommit(@NotNull CommitId commitId) {
        GitCommitInfo commit = findCommit(commitId);
        if (commit == null) {
            throw new OperationFailedException("Commit '" + commitId + "' was not found in repository.");
        }
        return commit;
    }

    @Nullable
    public GitCommitInfo findCommit(@NotNull CommitId commitId) {
        Assertions.require(paths.gitDir);
        return GitRepository.findCommit(getRefDb(), commitId);
    }

    /**
     * Only a fully merged index entry whose mode is GITLINK counts, and its recorded id is
     * returned. A bare repository, a missing entry or any other mode yields null.
     */
    @Nullable
    public CommitId resolveGitlink(@NotNull RepoPath path) {
        Assertions.require(paths.gitDir);
        IndexState index = getIndexState();
        if (index == null) {
            return null;
        }
        BlobRef entry = index.findEntry(path, EntryFlags.FULLY_MERGED);
        if (entry != null && entry.getBlob() == GitFileMode.GITLINK) {
            return entry.getId();
        }
        return null;
    }

    public boolean hasCommonDir() {
        return paths.workTree != null;
    }

    /**
     * The root path is returned without resolving the revision. Otherwise the path is looked up in
     * that commit's tree, and the result is rebuilt from the walk's path string.
     */
    @NotNull
    public RepoPath resolvePathAt(@NotNull RepoPath currentPath, @NotNull GitRevision revision) throws OperationFailedException {
        if (currentPath.isRoot()) {
            return currentPath;
        }

        CommitId commitId = resolveRevision(revision);
        if (commitId == null) {
            throw new OperationFailedException("Could not resolve '" + revision + "'.");
        }
        GitCommitInfo commit = getCommit(commitId);
        TreeWalkWrapper walk = getGitRepo().findEntries(currentPath, true, commit.getTreeId());
        if (walk == null) {
            throw new OperationFailedException("Path '" + currentPath + "' not found at " + revision.describe() + ".");
        }
        return RepoPath.fromRelative(walk.getPathString());
    }

    @Nullable
    public PersonInfo getRepoInfo() {
        return GitRepository.getPersonIdent(getGitRepo());
    }

    public GitConfigFile getConfig() {
        return getGitRepo().getConfig();
    }

    /**
     * The names are the subsection names of the remote section, so [remote "origin"] contributes
     * origin.
     */
    @NotNull
    public Set getRemoteNames() {
        return getConfig().getSubsections("remote");
    }

    /**
     * Only the .gitmodules file in directory is checked. The index and config are not read.
     */
    public boolean hasSubmodules() {
        return Files.isRegularFile(directory.resolve(".gitmodules"));
    }

    /**
     * A missing paths.workTree answers true without opening anything. If opening the repository
     * throws OperationFailedException, the answer is false.
     */
    public boolean isEmptyRepo() {
        if (!hasCommonDir()) {
            return true;
        }
        try {
            return getGitRepo().isBare();
        } catch (OperationFailedException e) {
            return false;
        }
    }

    @NotNull
    public CommitId resolveName(@NotNull String revision) throws OperationFailedException {
        return GitRepository.requireCommitByName(revision, getGitRepo());
    }

    public void updateRef(@NotNull WalkScope table, boolean ignoreErrors) {
        getGitRepo().applyTo(table, ignoreErrors);
    }

    /**
     * Every call builds a new walk from a fresh visitor and the fixed workTreeKind.
     */
    @NotNull
    public CommitReader getRefDb() {
        GitRepository gitRepo = getGitRepo();
        return gitRepo.newWalk(gitRepo.createVisitor(), workTreeKind);
    }

    @NotNull
    public CommitReader getRefTable(@NotNull WalkScope table) {
        return getGitRepo().newWalk(table, workTreeKind);
    }

    @NotNull
    public TreeWalkBuilder getObjectStore() {
        return getGitRepo().newBlobReader();
    }

    DirectoryProvider getRegistry() {
        return registry;
    }

    /**
     * readLine strips both LF and CRLF endings, and lines are rejoined with a single \n, so CRLF
     * files read back with LF.
     */
    @Nullable
    private String readFileContent(@NotNull String baseName) {
        Assertions.require(paths.gitDir);
        Path file = paths.gitDir.resolve(baseName);
        if (!Files.isRegularFile(file)) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = PathUtils.newReader(file, true)) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(line);
            }
        } catch (IOException e) {
            throw new OperationFailedException(e);
        }

        // A final empty line leaves a trailing separator, so "a\n\n" joins to "a\n" and is trimmed
        // here to "a".
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '\n') {
            sb.setLength(sb.length() - 1);
        }

        return sb.toString();
    }

    /**
     * println adds the platform line separator after the content, which readFileContent strips
     * again on read-back.
     */
    private void writeFileContent(@Nullable String content, @NotNull String baseName) throws OperationFailedException {
        Assertions.require(paths.gitDir);
        Path mergeMsgFile = paths.gitDir.resolve(baseName);
        if (content == null) {
            PathUtils.delete(mergeMsgFile);
        } else {
            try (PrintWriter w = new PrintWriter(PathUtils.openForWriting(mergeMsgFile))) {
                w.println(content);
            } catch (IOException e) {
                throw new OperationFailedException(e);
            }
        }
    }

    /**
     * core.worktree is resolved against the admin directory. It is accepted only if it is a
     * directory whose .git file points back to that same admin directory. For example, admin
     * /r/.git with ../../wt gives /wt, whose .git must resolve to /r/.git. Each failed check logs
     * a warning and returns baseDir.
     */
    @NotNull
    private static Path resolveWorktreeFromConfig(@NotNull Path baseDir, @NotNull FileFilters fileFilters) {
        Path adminDir = resolveAdminDir(baseDir);
        GitConfigFile repoConfig = GitConfigFile.openFile(adminDir.resolve("config"), fileFilters);
        try {
            // A config that fails to load is only warned about. The lookup below still runs on
            // whatever was loaded.
            repoConfig.load();
        } catch (ConfigException e) {
            log.warn(e.getMessage());
        }
        String worktree = repoConfig.getString("core", null, "worktree");
        if (worktree == null) {
            return baseDir;
        }

        Path worktreeRoot = adminDir.resolve(Paths.get(worktree)).normalize();
        if (!Files.isDirectory(worktreeRoot)) {
            log.warn("Worktree '" + worktree + "' is no valid directory");
            return baseDir;
        }
        Path workTreeDotGitFromFile = worktreeRoot.resolve(".git");
        if (!Files.isRegularFile(workTreeDotGitFromFile)) {
            log.warn("'" + workTreeDotGitFromFile + "' does not exist.");
            return baseDir;
        }
        Path gitDirFromFile = readGitdirFile(workTreeDotGitFromFile);
        // The two paths are compared as Path values without resolving symlinks, so they must be
        // spelled identically.
        if (!Objects.equals(gitDirFromFile, adminDir)) {
            log.warn("'" + workTreeDotGitFromFile + "' points to '" + gitDirFromFile + "' instead of " + adminDir + "'");
            return baseDir;
        }
        log.info("Resolving repository root '" + baseDir + "' to working tree root '" + worktreeRoot + "'");
        return worktreeRoot;
    }

    /**
     * With walkUpwards set, any repository at or above dir answers true. Otherwise only dir itself
     * is checked.
     */
    private static boolean isRepositoryDirAt(@NotNull Path dir, @NotNull FileFilters fileFilters, boolean walkUpwards) {
        if (log.isDebugEnabled()) {
            log.debug("Checking repository at " + dir + " (searchUpwards=" + walkUpwards + ";fs=" + fileFilters + ")");
        }

        if (walkUpwards) {
            Path worktree = findWorkingTree(dir, fileFilters);
            return worktree != null;
        } else {
            return isRepositoryDir(dir, fileFilters);
        }
    }

    /**
     * Only the first line is read and trimmed. A missing file or empty first line yields null, and
     * a malformed SHA throws an error that names the file.
     */
    @Nullable
    private static CommitId readCommitFile(@NotNull Path file) throws OperationFailedException {
        if (!Files.isRegularFile(file)) {
            return null;
        }

        try (BufferedReader r = Files.newBufferedReader(file)) {
            String line = r.readLine();
            if (line == null) {
                return null;
            }

            try {
                return ShaUtils.parseShaChecked(line.trim());
            } catch (OperationFailedException e) {
                throw new OperationFailedException(PathUtils.toDisplayString(file) + " contains invalid SHA.");
            }
        } catch (IOException e) {
            throw new OperationFailedException(e);
        }
    }

    /**
     * The cast is unchecked. ConfigException or IllegalArgumentException, raised for example for a
     * value that is not an enum name, yields defaultValue.
     */
    private static <E extends Enum<E>> E getEnumConfig(@NotNull GitRepository gitRepo, @NotNull String section, @NotNull String key, E defaultValue) {
        Assertions.require(!section.contains("\0"));
        Assertions.require(!key.contains("\0"));
        try {
            return (E) gitRepo.getConfig().getEnum(section, null, key, defaultValue);
        } catch (ConfigException | IllegalArgumentException e) {
            return defaultValue;
        }
    }

    /**
     * The whole file is decoded as UTF-8 and trimmed, so a trailing newline is dropped. A missing
     * file throws IOException.
     */
    private static String readTrimmedFile(Path path) throws IOException {
        if (!Files.isRegularFile(path)) {
            throw new IOException("File '" + path + "' does not exist.");
        }
        return new String(Files.readAllBytes(path), StandardCharsets.UTF_8).trim();
    }

    /**
     * A non-null workTree must still exist as a directory before GitRepository validates the pair.
     */
    private static boolean isValidPaths(@NotNull RepositoryOpenPaths repositoryPaths, @NotNull FileFilters fileFilters) {
        if (repositoryPaths.workTree != null && !Files.isDirectory(repositoryPaths.workTree)) {
            return false;
        }
        return GitRepository.isValidRepository(repositoryPaths.workTree, repositoryPaths.gitDir, fileFilters);
    }

    private static RepositoryOpenPaths loadPaths(@NotNull Path baseDir, @NotNull FileFilters fileFilters) throws IOException, OperationFailedException {
        Path adminDir = resolveAdminDir(baseDir);
        return resolveAdminPaths(baseDir, adminDir, fileFilters);
    }

    /**
     * A commondir file marks a linked work tree. Its value is resolved against adminDir, and the
     * gitdir file is then read. Unless gitdir holds ".git", its value is resolved against the
     * common dir's parent, and that path's parent must equal baseDir or its real path. For
     * example, gitdir "/wt/.git" has parent /wt and accepts baseDir /wt. toRealPath throws
     * IOException if baseDir is missing.
     */
    @NotNull
    private static RepositoryOpenPaths resolveAdminPaths(@NotNull Path baseDir, Path adminDir, @NotNull FileFilters fileFilters) throws IOException, OperationFailedException {
        Path commonDirFile = adminDir.resolve("commondir");
        final Path workTree;
        if (Files.isRegularFile(commonDirFile)) {
            Path commonDir = resolveLinkedPath(adminDir, readTrimmedFile(commonDirFile));
            String gitDirFileString = readTrimmedFile(adminDir.resolve("gitdir"));
            if (!".git".equals(gitDirFileString)) {
                Path gitDirFile = resolveLinkedPath(commonDir.getParent(), gitDirFileString).getParent();
                if (!Objects.equals(baseDir, gitDirFile) && !Objects.equals(baseDir.toRealPath(), gitDirFile)) {
                    throw new OperationFailedException("gitDir for " + adminDir + " does not point back to " + baseDir + " but to " + gitDirFile);
                }
            }
            workTree = baseDir;
        } else {
            // workTree stays null when baseDir is itself the admin directory, as in the bare
            // layout resolveAdminDir accepts, or when GitRepository reports the admin directory as
            // bare.
            workTree = Objects.equals(baseDir, adminDir) || GitRepository.isBareRepository(adminDir, fileFilters) ? null : baseDir;
        }
        return new RepositoryOpenPaths(adminDir, workTree);
    }
}

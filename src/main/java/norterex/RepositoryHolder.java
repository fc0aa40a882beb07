/*
 * Wraps one repository location and opens the underlying GitRepository lazily, keeping it until
 * close drops it. Validity is checked separately: a throwaway repository is opened and tested for
 * an object database, so each ensureValid call pays for one open. Ref and commit lookups all go
 * through getRepository, which requires a git directory. release hands the holder back to the
 * cache it came from.
 */
package norterex;

import java.nio.file.Path;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepositoryHolder
{
    private static final JdkLogger LOG = LoggerFactory.getLogger("deepgit.repository");

    private static final RepoPath gitDirName = RepoPath.fromRelative(".git");

    private final Path path;
    private final RepositoryCache cache;
    private final RepositoryOpenPaths paths;
    private final FileFilters config;

    @Nullable
    private GitRepository repository;

    public static RepositoryHolder create(@NotNull Path path, @NotNull RepositoryCache cache,
            @NotNull FileFilters config, @Nullable Path gitDir, @Nullable Path workTree)
    {
        return new RepositoryHolder(path, cache, config, gitDir, workTree);
    }

    private RepositoryHolder(@NotNull Path path, @NotNull RepositoryCache cache,
            @NotNull FileFilters config, @Nullable Path gitDir, @Nullable Path workTree)
    {
        this.path = path;
        this.cache = cache;
        // Either path may be null; a null gitDir makes the holder invalid and fails the assertions
        // in the lookup methods.
        this.paths = new RepositoryOpenPaths(gitDir, workTree);
        this.config = config;
    }

    @NotNull
    public CommitReader getHeadRef()
    {
        GitRepository repo = getRepository();
        return repo.newWalk(repo.createVisitor(), RefNames.DEFAULT_WALK);
    }

    public synchronized void close()
    {
        // The null check lets close run more than once, and a later getRepository reopens the
        // repository.
        if (this.repository != null) {
            if (!this.repository.closeSucceeded()) {
                // The new Exception only records the caller's stack trace in the log.
                LOG.error("Failed to closed repository", new Exception());
            }

            this.repository = null;
        }
    }

    private boolean isValid()
    {
        // A null gitDir short-circuits, so no probe open is attempted.
        return this.paths.gitDir != null && canOpen(this.paths, this.config);
    }

    @SneakyThrows
    public void ensureValid()
    {
        // @SneakyThrows lets the checked OperationFailedException escape without a throws clause.
        if (!isValid()) {
            LOG.debug("Repository '" + this.path + "' is not valid.", new Exception());
            throw new OperationFailedException("Repository '" + this.path + "' is not valid.");
        }
    }

    @NotNull
    @SneakyThrows
    public synchronized GitRepository getRepository()
    {
        AssertUtil.assertNotNull(this.paths.gitDir);
        try {
            // Synchronized, so concurrent callers share one opened instance instead of each
            // opening their own.
            if (this.repository == null) {
                this.repository = openRepository(this.paths, this.config);
            }

            return this.repository;
        }
        catch (IllegalArgumentException e) {
            // An IllegalArgumentException from opening is turned into OperationFailedException.
            throw new OperationFailedException(e);
        }
    }

    @Nullable
    public CommitId resolveHead()
    {
        AssertUtil.assertNotNull(this.paths.gitDir);

        // HEAD is a GitRef, so it is resolved by name through the repository.
        return this.resolveRef(GitRef.HEAD);
    }

    @NotNull
    public CommitId getHead() throws OperationFailedException
    {
        AssertUtil.assertNotNull(this.paths.gitDir);

        CommitId head = this.resolveHead();
        // A HEAD that cannot be resolved becomes an exception here, whereas resolveHead returns
        // null.
        if (head == null) {
            throw new OperationFailedException("Could not resolve HEAD.");
        }
        else {
            return head;
        }
    }

    @Nullable
    private CommitId resolveRef(@NotNull GitRevision revision)
    {
        // A commit id resolves to itself without touching the repository; any other revision is
        // assumed to be a GitRef, and other types fail with ClassCastException.
        AssertUtil.assertNotNull(this.paths.gitDir);

        if (revision instanceof CommitIdView) {
            return ((CommitIdView)revision).getCommitId();
        }
        else {
            GitRef refName3 = (GitRef)revision;
            return this.resolveRefName(refName3.getName());
        }
    }

    @NotNull
    public GitCommitInfo getCommit(@NotNull CommitId id)
    {
        AssertUtil.assertNotNull(this.paths.gitDir);

        return this.getRepository().getCommitObject(id);
    }

    public final void release()
    {
        // Only hands the holder to the cache; this method does not close the repository itself.
        this.cache.release(this);
    }

    @Nullable
    private CommitId resolveRefName(@NotNull String name)
    {
        return this.getRepository().resolveRef(GitRef.of(name));
    }

    @NotNull
    private static GitRepository openRepository(@NotNull RepositoryOpenPaths paths, @NotNull FileFilters config)
    {
        return GitRepository.open2(paths.workTree, paths.gitDir, config);
    }

    /**
     * Any OperationFailedException from opening counts as "cannot open" and is only logged at debug level.
     */
    private static boolean canOpen(@NotNull RepositoryOpenPaths paths, @NotNull FileFilters config)
    {
        // try-with-resources closes the probe repository, so only the cached instance from
        // getRepository stays open.
        try (GitRepository repo = openRepository(paths, config)) {
            return GitRepository.hasObjectDatabase(repo);
        }
        catch (OperationFailedException m) {
            LOG.debug(m.getMessage(), m);
            return false;
        }
    }
}

/*
 * Runs an svn log on one repository URL between two revisions and passes each entry, with its
 * changed paths, to the caller's handler. When the log fails with FS_NOT_FOUND, it asks the
 * repository root for the revision in which the path was deleted and logs again up to the revision
 * before that. Any other SVNException, or a failure during that retry, is rethrown as
 * CommitWalkException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.ISVNLogEntryHandler;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.SVNRepository;

/**
 * Fetches the logs from a repository in safe way.
 */
public class RepositoryLogFetcher {

    private final SvnRepositoryProvider connectionFactory;
    private final RepositoryUrl url;

    public RepositoryLogFetcher(@NotNull SvnRepositoryProvider connectionFactory,
                                @NotNull RepositoryUrl url) {

        this.connectionFactory = connectionFactory;
        this.url = url;
    }

    /**
     * Fetches all logs between the given revisions.
     *
     * @param startRevision  the start revision (inclusive)
     * @param endRevision    the end revision (inclusive)
     * @param limit          the loading limit
     * @param logEntryHandler the log entry handler
     */
    public void log(long startRevision, long endRevision, long limit, @NotNull ISVNLogEntryHandler logEntryHandler) {
        // Each call opens its own connection with credentials required, and no connection is kept
        // between calls.
        SVNRepository repository = openRepository(url);
        logWithFallback(repository, startRevision, endRevision, limit, logEntryHandler);
    }

    private void logWithFallback(@NotNull SVNRepository repository,
                                 long startRevision,
                                 long endRevision,
                                 long limit,
                                 @NotNull ISVNLogEntryHandler logEntryHandler) {
        try {
            runLog(repository, startRevision, endRevision, limit, logEntryHandler);
        } catch (SVNException e) {
            // Only FS_NOT_FOUND leads to the retry; every other error code is wrapped and
            // rethrown.
            if (isNotFound(e)) {
                // The path may have been deleted within the range; retry
                // up to the revision before the deletion.
                logAfterDeletion(startRevision, endRevision, limit, logEntryHandler);
            } else throw CommitWalkException.from(e);

        }
    }

    private SVNRepository openRepository(@NotNull RepositoryUrl url) {
        boolean needsCredentials = true;
        return connectionFactory.createRepository(url, needsCredentials);
    }

    private void logAfterDeletion(long startRevision,
                                  long endRevision,
                                  long logLimit,
                                  @NotNull ISVNLogEntryHandler logEntryHandler)
            throws CommitWalkException {
        // The root URL is read through a connection on url itself, and findDeletedRevision then
        // opens a further connection on that root.
        RepositoryUrl rootUrl = rootUrl(openRepository(url));
        long deletionRevision = findDeletedRevision(rootUrl, url, startRevision, endRevision);
        // Example: start 100, end 200, path deleted in 150 gives a retry over 100 to 149, and a
        // deletion in 100 itself leaves nothing to retry.
        if (deletionRevision == startRevision) {
            return; // Nothing to re-try.
        }

        SVNRepository repository = openRepository(url);
        // logDirect has no fallback, so a second FS_NOT_FOUND ends the walk as a
        // CommitWalkException.
        logDirect(repository, startRevision, deletionRevision - 1, logLimit, logEntryHandler);
    }

    private long findDeletedRevision(@NotNull RepositoryUrl rootUrl,
                                     @NotNull RepositoryUrl url,
                                     long startRevision,
                                     long endRevision) {
        // The deleted-revision query runs on the root connection, so it needs url's path relative
        // to the root path.
        String relativePath = relativePath(rootUrl, url);
        SVNRepository repository = openRepository(rootUrl);
        long deletionRevision;
        try {
            deletionRevision = repository.getDeletedRevision(relativePath, startRevision, endRevision);
        } catch (SVNException e) {
            throw CommitWalkException.from(e);
        }
        return deletionRevision;
    }

    private static void logDirect(@NotNull SVNRepository repository,
                                  long startRevision,
                                  long endRevision,
                                  long logLimit,
                                  @NotNull ISVNLogEntryHandler logEntryHandler)
            throws CommitWalkException {
        try {
            runLog(repository, startRevision, endRevision, logLimit, logEntryHandler);
        } catch (SVNException e1) {
            throw CommitWalkException.from(e1);
        }
    }

    private static void runLog(@NotNull SVNRepository repository,
                               long startRevision,
                               long endRevision,
                               long logLimit,
                               @NotNull ISVNLogEntryHandler logEntryHandler) throws SVNException {
        Checks.logger().debug("Getting log for [" + startRevision + "," + endRevision + "]; limit=" + logLimit);
        boolean discoverChangedPaths = true;
        boolean strictNode = true;
        // The single empty path means the URL the repository was opened on, and strictNode keeps
        // the log from following the node back across copies.
        String[] logPaths = {""};
        // logLimit caps the number of entries delivered per call, and PagedLogIterator passes
        // batchSize + 1 here.
        repository.log(logPaths, startRevision, endRevision, discoverChangedPaths, strictNode, logLimit, logEntryHandler);
    }

    private static String relativePath(@NotNull RepositoryUrl rootUrl, @NotNull RepositoryUrl url) {
        String rootPath = rootUrl.getPath();
        String urlPath = url.getPath();
        // url must lie under the repository root, otherwise relativizing its path would be
        // meaningless.
        Checks.check(PathUtils.isPrefixPath(urlPath, rootPath, true));

        return PathUtils.relativize(rootPath, urlPath);
    }

    private static RepositoryUrl rootUrl(@NotNull SVNRepository repository) {
        SVNURL url;
        try {
            url = repository.getRepositoryRoot(true);
        } catch (SVNException e1) {
            throw CommitWalkException.from(e1);
        }
        return RepositoryUrl.of(url);
    }

    private static boolean isNotFound(@NotNull SVNException e) {
        // Only the error code of the wrapped message is compared.
        return e.getErrorMessage().getErrorCode() == SVNErrorCode.FS_NOT_FOUND;
    }
}

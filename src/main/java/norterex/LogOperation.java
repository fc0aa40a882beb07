package norterex;

/**
 * Performs a paged log operation on the given range. This delivers a sorted
 * sequence of svn log entries.
 */
public class LogOperation extends LogEntryProvider {

    /**
     * constructs a log paged-walking operation to be performed.
     *
     * @param connectionFactory the factory on which to open a connection to a repository
     * @param startRevision     the revision to start logging at (inclusive)
     * @param endRevision       the revision to finish logging on (inclusive)
     * @param url               the location to log on
     * @param rootUrl           the repository URL
     * @param name              the name of the repository
     * @param path              the path in the repository to log on
     * @param minRevision       the copies earlier than this revision are not included in the changed paths
     * @param latestRevision    the latest revision (while known)
     * @param identityResolver  a resolver of SVN user identities
     * @param trackRevisions    whether the minimum revision follows the first newer entry
     * @param batchSize         the number of commits to fetch at a time
     */
    public LogOperation(
            SvnRepositoryProvider connectionFactory,
            long startRevision,
            long endRevision,
            LogRange url,
            RepositoryUrl rootUrl,
            String name,
            String path,
            long minRevision,
            long latestRevision,
            PersonIdentResolver identityResolver,
            boolean trackRevisions,
            int batchSize) {
        // Entries are paged from the given location but stamped with rootUrl. A latestRevision of
        // -1 makes the source read the head revision when first opened.
        super(
                new LatestRevisionSource(
                        connectionFactory,
                        startRevision,
                        endRevision,
                        batchSize,
                        url,
                        latestRevision),
                path,
                minRevision,
                rootUrl,
                name,
                identityResolver,
                trackRevisions);
    }

}

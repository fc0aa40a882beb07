/*
 * Builds a PagedLogIterator over a revision range whose upper end is clamped to the repository's
 * head revision. The head is asked from the server only when latestRevision is -1, and the answer
 * is kept for later open calls on the same source.
 */
package norterex;

import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.io.SVNRepository;

public class LatestRevisionSource implements CommitSource {
    private final SvnRepositoryProvider connectionFactory;
    private final long startRevision;
    private final long endRevision;
    private final long batchSize;
    private final LogRange location;
    private long latestRevision;

    public LatestRevisionSource(SvnRepositoryProvider connectionFactory,
                                long startRevision,
                                long endRevision,
                                long batchSize,
                                LogRange location,
                                long latestRevision) {

        this.connectionFactory = connectionFactory;
        this.startRevision = startRevision;
        this.endRevision = endRevision;
        this.batchSize = batchSize;
        this.location = location;
        this.latestRevision = latestRevision;
    }

    @Override
    public CommitIterator open() throws CommitWalkException {
        long upper;
        try {
            SVNRepository remoteRef = connectionFactory.createRepository(location.getUrl(), true);
            upper = fetchLatestRevision(remoteRef);
        } catch (SVNException e) {
            // Failures while connecting or reading the head are rethrown as the
            // CommitWalkException that open declares.
            throw CommitWalkException.from(e);
        }
        // Example: endRevision 500 with head 420 walks only up to 420, and endRevision 300 with
        // head 420 stops at 300.
        return new PagedLogIterator(connectionFactory, startRevision,
                Math.min(upper, endRevision), batchSize, location);
    }

    private long fetchLatestRevision(SVNRepository remoteRef) throws SVNException {
        // cache latest
        if (latestRevision == -1) {
            latestRevision = remoteRef.getLatestRevision();
        }
        return latestRevision;
    }
}

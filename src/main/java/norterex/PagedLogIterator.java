package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.tmatesoft.svn.core.ISVNLogEntryHandler;
import org.tmatesoft.svn.core.SVNLogEntry;

/**
 * A paged log fetcher that can fetch multiple logs from revision, supplying
 * the last revision of the prior operation to know where to continue when
 * the current operation returns its results.
 */
class PagedLogIterator implements ISVNLogEntryHandler, CommitIterator {

    private final RepositoryLogFetcher fetcher;
    private final LogRange location;
    private final List entries;
    private Iterator pending;
    private final long endRevision;
    private long nextStart;
    private final long batchSize;
    private long highestRevision;

    public PagedLogIterator(SvnRepositoryProvider connectionFactory, long start, long end, long batchSize, LogRange location) {
        this.fetcher = new RepositoryLogFetcher(connectionFactory, location.getUrl());
        this.endRevision = end;
        this.nextStart = start;
        this.batchSize = batchSize;
        this.location = location;
        this.entries = new ArrayList();
        this.pending = entries.iterator();
        // Starts one below the first revision so the first received entry always raises it.
        this.highestRevision = nextStart - 1;
    }

    @Override
    public boolean hasNext() {
        // test if we must fetch
        fillBuffer();
        return pending.hasNext();
    }

    @Override
    public SVNLogEntry next() {
        fillBuffer();
        // When nothing is left, the list iterator throws NoSuchElementException.
        return (SVNLogEntry) pending.next();
    }


    /**
     * Callback for the fetcher; null entries are ignored, and the list holds only the current
     * batch because fetchBatch clears it first.
     */
    public void handleLogEntry(SVNLogEntry svnLogEntry) {
        if (svnLogEntry == null) {
            return;
        }

        // keep track of the last received revision
        long revision = svnLogEntry.getRevision();
        if (highestRevision < revision) {
            highestRevision = revision;
        }
        entries.add(svnLogEntry);
    }

    private void fillBuffer() {
        // fetch batches until entries are available or the end revision is passed
        for (; needsFetch() && nextStart <= endRevision; ) {
            // An empty batch stops fetching even if nextStart has not passed endRevision.
            if (!fetchBatch()) {
                break;
            }
        }
    }

    private boolean needsFetch() {
        return !pending.hasNext();
    }

    private boolean fetchBatch() {
        long start = currentStart();
        entries.clear();
        // Requests one entry more than batchSize; example: batchSize 100 from revision 1 asks for
        // up to 101 entries.
        fetcher.log(start, endRevision, (batchSize + 1), this);
        advanceStart();
        // A new iterator is needed because the list was cleared and refilled.
        this.pending = entries.iterator();
        return entries.size() > 0;
    }

    private void advanceStart() {
        // Skips past both the requested window and the highest revision received, so no entry is
        // fetched twice. Example: start 1, batch 100, highest 130 gives 131.
        this.nextStart = Math.max(nextStart + batchSize + 1, highestRevision + 1);
    }

    private long currentStart() {
        return nextStart;
    }

}

package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The revision map of one branch of an SVN remote: which commit each fetched revision became. The
 * records live in the repository's revision map files, keyed by the repository UUID.
 */
public final class RemoteEntryImpl implements RevisionIndex {
    @NotNull
    private final GitSvnRepository repository;
    @Nullable
    private final String repositoryUuid;
    @NotNull
    private final Branch branch;
    /** The last fetched revision of the remote, -1 to take the newest record. */
    private long lastFetchedRevision = -1;

    public RemoteEntryImpl(@NotNull GitSvnRepository repository, @Nullable String repositoryUuid, @NotNull Branch branch) {
        this.repository = repository;
        this.repositoryUuid = repositoryUuid;
        this.branch = branch;
    }

    /** Sets the last fetched revision of the remote. */
    public void setRevision(long revision) {
        this.lastFetchedRevision = revision;
    }

    @Nullable
    @Override
    public GitObjectId lookup(long revision) {
        final RevisionMapEntry entry = first(revision, 0);
        return entry != null ? entry.getCommitId() : null;
    }

    @Nullable
    @Override
    public GitObjectId commitAt(long revision) {
        final RevisionMapEntry entry = first(revision, revision);
        return entry != null && entry.getRevision() == revision ? entry.getCommitId() : null;
    }

    @Override
    public long findRevision(long revision, long minRevision) {
        final RevisionMapEntry entry = first(revision, minRevision);
        return entry != null ? entry.getRevision() : -1;
    }

    @Nullable
    @Override
    public GitObjectId findFirst(long to, long from) {
        final RevisionMapEntry entry = first(Math.min(from, to), Math.max(from, to));
        return entry != null ? entry.getCommitId() : null;
    }

    @Nullable
    @Override
    public GitObjectId findLast(long from, long to) {
        final RevisionMapEntry entry = first(Math.max(from, to), Math.min(from, to));
        return entry != null ? entry.getCommitId() : null;
    }

    @Override
    public void record(GitObjectId commit, long revision) {
        repository.getRepositoryView().appendEntry(repositoryUuid, branch, revision, commit);
    }

    @Override
    public void delete() {
        repository.getRepositoryView().clearRevisions(repositoryUuid, branch);
    }

    /** Records are written as they are made, so nothing is left to write. */
    @Override
    public void flush() {
    }

    @Override
    public long getEarliestRevision() {
        final RevisionMapEntry entry = first(0, Long.MAX_VALUE);
        return entry != null ? entry.getRevision() : -1;
    }

    @Override
    public long getLastFetchedRevision() {
        if (lastFetchedRevision >= 0) {
            return lastFetchedRevision;
        }
        final RevisionMapEntry entry = first(Long.MAX_VALUE, 0);
        return entry != null ? entry.getRevision() : -1;
    }

    /** The first record walking from start towards end (both included), null if none. */
    @Nullable
    private RevisionMapEntry first(long start, long end) {
        final List entries = repository.getRepositoryView().queryRevisions(repositoryUuid, branch,
            new RevisionMapRange(start, RangeBound.INCLUDING, end, RangeBound.INCLUDING, 1));
        return entries.isEmpty() ? null : (RevisionMapEntry) entries.get(0);
    }
}

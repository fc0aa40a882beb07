package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The stored mapping from SVN revisions to Git commits of one branch.
 */
public interface RevisionIndex {

    /**
     * The commit recorded for the revision, or for the nearest revision below it.
     */
    @Nullable
    GitObjectId lookup(long revision);

    /**
     * The commit recorded for exactly this revision.
     */
    @Nullable
    GitObjectId commitAt(long revision);

    /**
     * The newest recorded revision at or below the given one and not below minRevision, or -1.
     */
    long findRevision(long revision, long minRevision);

    /**
     * The commit of the oldest recorded revision within [from, to] (in either order).
     */
    @Nullable
    GitObjectId findFirst(long to, long from);

    /**
     * The commit of the newest recorded revision within [from, to].
     */
    @Nullable
    GitObjectId findLast(long from, long to);

    void record(GitObjectId commit, long revision);

    void flush();

    long getEarliestRevision();

    long getLastFetchedRevision();

    /** Removes the branch's recorded revisions. */
    void delete();

    /**
     * The recorded revisions, oldest first.
     */
    default long[] getLocator() {
        final List<Long> revisions = new ArrayList<>();
        final long earliest = getEarliestRevision();
        long revision = findRevision(getLastFetchedRevision(), earliest);
        while (revision >= 0) {
            revisions.add(0, revision);
            revision = revision > earliest ? findRevision(revision - 1, earliest) : -1;
        }
        final long[] result = new long[revisions.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = revisions.get(i);
        }
        return result;
    }
}

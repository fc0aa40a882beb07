/*
 * Helpers for working with a Subversion branch layout. findRevision searches forward in batches of
 * log entries for the lowest revision that appears in only one of two lists. The first list is the
 * history logged at the repository's current location; the second is the history touching the
 * branch path, logged at the repository root. hasLayoutChanges and trackBranches check a commit's
 * changed paths against the layout. findRevision switches the repository's location during the
 * search, and the remote-based overload restores it afterwards. checkCancel turns monitor
 * cancellation into SVNKit's own cancel exception so log handlers can raise it.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNCancelException;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNErrorMessage;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.wc.SVNRevision;

public class LayoutUtils {
    /**
     * Runs the search on the remote's SVNRepository, using linkFactor as the batch size, and
     * installs a CancelChecker built from the monitor as the repository's canceller.
     */
    public static long findRevision(@NotNull SvnRemote remote, long startRev, int linkFactor, @NotNull SvnProgressMonitor monitor) {
        SVNRepository rep = remote.getRepository();
        rep.setCanceller(new CancelChecker(monitor));

        long result;
        try {
            result = findRevision(rep, remote.getRootLocation().getUrl(), startRev, remote.getRootOrThrow().getUrl(), linkFactor, monitor);
        } finally {
            // Moves the repository back to the root location, because the search leaves it pointed
            // at the repository root.
            try {
                rep.setLocation(remote.getRootLocation().getUrl(), false);
            } catch (SVNException e) {
                throw CommitWalkException.wrap(e);
            }
        }

        return result;
    }

    public static long findRevision(@NotNull final SVNRepository rep, @NotNull SVNURL branchRoot, long startRev, @Nullable SVNURL repositoryRoot, int maxEntries, @NotNull SvnProgressMonitor monitor) {
        try {
            monitor.checkCancelled();
            // A null root is asked of the repository; passing true lets it connect to get the
            // value.
            if (repositoryRoot == null) {
                repositoryRoot = rep.getRepositoryRoot(true);
            }

            // When the branch is the repository root itself there is nothing to compare, so -1
            // (not found) is returned.
            if (repositoryRoot.equals(branchRoot)) {
                return -1L;
            } else {
                final String relPath = PathUtils.relativePath(RepositoryUrl.of(repositoryRoot), RepositoryUrl.of(branchRoot));
                // An invalid start revision, such as -1, means searching up to the latest
                // revision.
                if (!SVNRevision.isValidRevisionNumber(startRev)) {
                    startRev = rep.getLatestRevision();
                }

                // The starting location is remembered because each batch switches the repository
                // to the root for its second log.
                SVNURL fetchURL = rep.getLocation();

                long prevBarrier = 0L;
                barrierLoop:
                while (true) {
                    monitor.checkCancelled();
                    if (prevBarrier > startRev) {
                        return -1L;
                    }

                    rep.setLocation(fetchURL, false);
                    LinkedList allRevisions = new LinkedList();
                    // Walks the log from prevBarrier up to startRev. RevisionCollector prepends
                    // each entry, so the list is reversed to end up ascending.
                    rep.log(new String[]{""}, prevBarrier, startRev, true, true, maxEntries, new RevisionCollector(monitor, allRevisions));
                    Collections.reverse(allRevisions);
                    if (allRevisions.isEmpty()) {
                        return -1L;
                    }

                    SVNLogEntry startEntry = (SVNLogEntry)allRevisions.iterator().next();
                    SVNLogEntry endEntry = (SVNLogEntry)allRevisions.get(allRevisions.size() - 1);
                    prevBarrier = endEntry.getRevision() + 1L;
                    LinkedList pathMatchingRevisions = new LinkedList();
                    monitor.checkCancelled();
                    rep.setLocation(repositoryRoot, false);
                    monitor.checkCancelled();
                    // Second pass over the same revision range at the repository root, newest
                    // first. PathMatchCollector prepends, so pathMatchingRevisions also ends up
                    // ascending. No entry limit is passed, so this pass covers the whole range of
                    // the batch.
                    rep.log(new String[]{""}, endEntry.getRevision(), startEntry.getRevision(), true, true, new PathMatchCollector(monitor, relPath, pathMatchingRevisions));
                    List nonemptyRevisions = new ArrayList();

                    // Revisions with no changed paths are dropped here. PathMatchCollector also
                    // skips such entries, so they never count as a difference.
                    for (Object revision : allRevisions) {
                        monitor.checkCancelled();
                        SVNLogEntry logEntry = (SVNLogEntry)revision;
                        if (logEntry.getChangedPaths().size() != 0) {
                            nonemptyRevisions.add(logEntry);
                        }
                    }

                    boolean advanceLogIterator = true;
                    boolean advancePathMatchIterator = true;
                    long nextLogRev = -1L;
                    long nextPathMatchRev = -1L;
                    Iterator logIterator = nonemptyRevisions.iterator();
                    Iterator pathMatchIterator = pathMatchingRevisions.iterator();
                    boolean hasNextLogRev = false;
                    boolean hasNextPathMatchRev = false;
                    SVNLogEntry nextLogEntry = null;
                    SVNLogEntry nextPathMatch = null;

                    // walks both ascending revision lists and returns the lowest revision found in only one of them
                    long nextBranchRev;
                    do {
                        monitor.checkCancelled();
                        if (advanceLogIterator) {
                            hasNextLogRev = logIterator.hasNext();
                            if (hasNextLogRev) {
                                nextLogEntry = (SVNLogEntry)logIterator.next();
                            }
                        }

                        if (advancePathMatchIterator) {
                            hasNextPathMatchRev = pathMatchIterator.hasNext();
                            if (hasNextPathMatchRev) {
                                nextPathMatch = (SVNLogEntry)pathMatchIterator.next();
                            }
                        }

                        // Both lists matched to the end, so the next batch, starting at
                        // prevBarrier, is examined.
                        if (!hasNextLogRev && !hasNextPathMatchRev) {
                            continue barrierLoop;
                        }

                        nextLogRev = hasNextLogRev ? nextLogEntry.getRevision() : -1L;
                        nextPathMatchRev = hasNextPathMatchRev ? nextPathMatch.getRevision() : -1L;
                        if (nextLogRev == -1L) {
                            nextBranchRev = nextPathMatchRev;
                        } else if (nextPathMatchRev == -1L) {
                            nextBranchRev = nextLogRev;
                        } else {
                            nextBranchRev = Math.min(nextLogRev, nextPathMatchRev);
                        }

                        // Equal revisions advance both sides. For example, with branch revisions
                        // 5, 7, 9 and path matches 5, 7, 8, the loop steps past 5 and 7; then 8 <
                        // 9 advances only the path side, the loop ends and 8 is returned. Had the
                        // branch side held the lower revision, it would have been returned at
                        // once.
                        advanceLogIterator = nextBranchRev == nextLogRev;
                        advancePathMatchIterator = nextBranchRev == nextPathMatchRev;
                        if (advanceLogIterator && !advancePathMatchIterator) {
                            return nextBranchRev;
                        }
                    } while (advanceLogIterator || !advancePathMatchIterator);

                    return nextBranchRev;
                }
            }
        } catch (SVNException e) {
            throw CommitWalkException.wrap(e);
        }
    }

    /**
     * Lets log handlers report cancellation as an SVNException, the only checked exception
     * ISVNLogEntryHandler may throw; findRevision's catch then wraps it via
     * CommitWalkException.wrap.
     */
    static void checkCancel(@NotNull SvnProgressMonitor monitor) throws SVNCancelException {
        try {
            monitor.checkCancelled();
        } catch (OperationCancelledException e) {
            SVNErrorMessage msg = SVNErrorMessage.create(SVNErrorCode.CANCELLED);
            throw new SVNCancelException(msg, e);
        }
    }

    /**
     * Returns true as soon as one changed path has an enclosing branch from findEnclosingBranch or
     * satisfies matchesBranchPattern; a commit with no changed paths gives false.
     */
    public static boolean hasLayoutChanges(CommitEntry commitEntry, SvnBranchLayout layout) {
        for (String path : commitEntry.getOwner().getPaths()) {
            Checks.logger().debug("Checking path \"" + path + "\" for changes within layout");
            if (layout.findEnclosingBranch(path) != null) {
                Checks.logger().debug("It is inside the layout");
                return true;
            }

            Checks.logger().debug("It is not inside the layout");
            Checks.logger().debug("Checking path \"" + path + "\" for changes related to the layout");
            if (layout.matchesBranchPattern(path, false)) {
                Checks.logger().debug("The changes are related");
                return true;
            }

            Checks.logger().debug("The changes are unrelated");
        }

        return false;
    }

    /**
     * Reports each changed path that was copied from a path findBranchByRef knows, as long as the
     * path itself is not already known to findBranchByRef. The report passes the commit timestamp,
     * the copy source and the copy revision; a null tracker makes this a no-op.
     */
    protected static void trackBranches(@NotNull SvnBranchLayout layout, @NotNull CommitEntry commitEntry, @Nullable BranchTracker tracker) {
        if (tracker == null) {
            return;
        }

        ChangedPathSet changes = commitEntry.getOwner();
        for (String path : changes.getPaths()) {
            ChangedPath cp = changes.getChangedPath(path);
            String copyPath = cp.getCopyPath();
            if (copyPath == null || layout.findBranchByRef(copyPath) == null || layout.findBranchByRef(path) != null) {
                continue;
            }

            tracker.track(path, commitEntry.getTimestamp(), copyPath, cp.getCopyRevision());
        }
    }
}

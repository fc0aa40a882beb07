/*
 * Plans and carries out the push of a set of refs. createSchedule first slices the refs into
 * per-branch commit lists and checks that no two branches share a commit. It then splits each
 * branch into push points and computes their outside dependencies, refusing to continue when
 * another svn ref holds one of those dependencies. Finally it orders the points into a BranchWalk.
 * pushAll runs one RemotePush per scheduled point and skips points that depend on a failed one
 * unless fallback is off. Each successful push updates two shared records: pushedRefs, which
 * chains commit ids to their newest replacements, and remoteRefs, the pushed ids mapped back
 * through that chain.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Schedules and runs the push of a set of refs.
 */
public class PushRunner {
    private final GitSvnRepository repository;
    private final Collection refs;
    /**
     * Passed as the map argument to the slicer's build in createSchedule.
     */
    private final Map options;
    /**
     * Selects OptimizedPushSlicer and also turns on the dependency calculation.
     */
    private boolean optimize;
    /**
     * Maps a commit id to the id it became after the latest push that rewrote it; see updateRefs.
     */
    private final Map pushedRefs;
    /**
     * Ids reported as pushed, translated back through pushedRefs; see mergeRefs.
     */
    private final Set remoteRefs;

    /**
     * Uses no options, so slices are built with an empty map.
     */
    public PushRunner(GitSvnRepository r, Collection collection) {
        this(r, collection, Collections.emptyMap());
    }

    public PushRunner(GitSvnRepository repository, Collection refs, Map options) {
        this.repository = repository;
        this.refs = refs;
        this.options = options;
        this.optimize = false;
        this.pushedRefs = new HashMap();
        this.remoteRefs = new HashSet();
    }

    public void setOptimize(boolean enabled) {
        this.optimize = enabled;
    }

    /**
     * blockRefs holds every point that failed or was skipped. A point is skipped when one of its
     * schedule dependencies is in blockRefs, or when a blocked point on the same branch has an
     * equal or higher revision, and a skipped point then blocks others in turn. Example: a failure
     * at revision 7 blocks a later entry at 5 on that branch, but not one at 9. With dontFallBack
     * set, nothing is skipped and the first PushFailure propagates.
     */
    public void pushAll(BranchWalk schedule, Transport transport, boolean dontFallBack, SvnProgressMonitor monitor, @Nullable Map failures) {
        try {
            List entries = schedule.getCommits();

            Set blockRefs = new HashSet();

            for (BranchPoint entry : (List<BranchPoint>) entries) {
                if (!dontFallBack) {
                    BranchPoint blockRef = null;

                    Iterator i = schedule.getDependencies(entry).iterator();
                    while (i.hasNext()) {
                        BranchPoint bp = (BranchPoint) i.next();
                        if (blockRefs.contains(bp)) {
                            blockRef = bp;
                            break;
                        }
                    }
                    if (blockRef == null) {
                        i = blockRefs.iterator();
                        while (i.hasNext()) {
                            BranchPoint bp = (BranchPoint) i.next();
                            if (bp.getBranch().equals(entry.getBranch())) {
                                if (bp.getRevision() >= entry.getRevision()) {
                                    blockRef = bp;
                                    break;
                                }
                            }
                        }
                    }
                    if (blockRef != null) {
                        blockRefs.add(entry);
                        // failures may be null, in which case skips are tracked only in blockRefs.
                        if (failures != null)
                            failures.put(entry.getBranch(), new CommitWalkException("Pushing " + entry.getBranch() + " depends on pushing " + blockRef.getBranch()));
                        continue;
                    }
                }

                try {
                    pushOne(entry, transport, monitor);
                } catch (PushFailure exc) {
                    if (dontFallBack)
                        throw exc;
                    // Recording the failed point makes later points that depend on it be skipped
                    // rather than attempted.
                    blockRefs.add(entry);
                    if (failures != null)
                        failures.put(entry.getBranch(), exc);
                    Checks.getLogger().warn("Failed to push " + entry.getBranch() + " wiith skip=" + entry.getRevision() + "; continuing with other refs (if any)", exc);
                }
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public void push(Transport transport, boolean dontFallBack, boolean parentage, SvnProgressMonitor monitor, Map failures) {
        // A schedule is built afresh from the current refs and options on every call.
        pushAll(createSchedule(parentage), transport, dontFallBack, monitor, failures);
    }

    /**
     * Returns, as points at revision 0, the svn refs outside this push that contain a root
     * dependency, or an empty set when there are no roots; failures takes the place of options
     * when slicing.
     */
    public Collection getUnpushedCommits(Map failures, boolean parentage) {

        CommitLists fl = slice(refs, failures);

        PushDependencies deps = computeDependencies(buildSlices(fl, parentage), fl, parentage);
        Collection bp = deps.getRoots();
        if (bp.size() > 0) {
            // Only refs that are not being pushed are sliced, each with an empty map.
            CommitLists fr = slice(subtract(repository.listSvnRefs(), refs), Collections.emptyMap());
            return findConflictingRefs(fr, bp);
        }

        return Collections.emptySet();
    }

    public BranchWalk createSchedule(boolean parentage) {
        try {
            CommitLists lists = slice(refs, options);
            // Fails early with CommitWalkException when two pushed branches share a commit.
            validateRefs(lists);
            Checks.getLogger().debug("Pushable commits loaded");

            RefPointSet points = buildSlices(lists, parentage);
            Checks.getLogger().debug("Push slices detected");

            PushDependencies deps = computeDependencies(points, lists, parentage);
            Checks.getLogger().debug("Push dependencies calculated");

            Collection bp = deps.getRoots();
            // Roots are dependencies that no pushed branch carries; if another svn ref contains
            // one, the push is refused.
            if (bp.size() > 0) {
                CommitLists cl = slice(subtract(repository.listSvnRefs(), refs), Collections.emptyMap());
                Collection refs = findConflictingRefs(cl, bp);
                if (refs.size() > 0)
                    throw new PushConflictException(refs);
            }

            ParentGraph cg = ParentGraph.build(points, lists, deps);
            Checks.getLogger().debug("Push slices dependencies calculated");

            BranchWalk schedule = BranchWalk.create(points, cg);
            Checks.getLogger().debug("Push schedule created");
            schedule = schedule.latestPerBranch();
            Checks.getLogger().debug("Push schedule optimized");

            return schedule;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    private CommitLists slice(Collection refs, Map map) {
        return createSlicer().build(refs, map);
    }

    /**
     * A new factory is made on every call, so setOptimize takes effect at the next slicing.
     */
    private CommitListFactory createSlicer() {
        return optimize ?
                (CommitListFactory) new OptimizedPushSlicer(repository) :
                (CommitListFactory) new WalkingCommitListFactory(repository);
    }

    private void configurePush(RemotePush push, BranchPoint branchPoint) {
        push.setBranch(branchPoint.getBranch());
        // The point's revision becomes the push limit.
        push.setLimit(branchPoint.getRevision());
    }

    private RemotePush startPush(BranchPoint branchPoint, Transport transport) {
        RemotePush push = transport.createPush(branchPoint.getBranch());
        configurePush(push, branchPoint);
        return push;
    }

    private void pushOne(BranchPoint branchPoint, Transport transport, SvnProgressMonitor monitor) throws PushFailure {
        RemotePush push = startPush(branchPoint, transport);
        push.run(monitor);
        // mergeRefs must run before updateRefs, because it maps the new ids through pushedRefs as
        // it stood before this push.
        mergeRefs(remoteRefs, push.getPushedIds());
        updateRefs(pushedRefs, push.getCommitMap());
    }

    /**
     * For each pushed id, adds the key of the pushedRefs entry whose value equals it, or the id
     * itself when none does. Example: with pushedRefs {A to B} and pushed ids {B, D}, set gains A
     * and D.
     */
    private void mergeRefs(Set set, Set refs) {
        for (Iterator i = refs.iterator(); i.hasNext(); ) {
            CommitId objectRef2 = (CommitId) i.next();
            boolean found = false;
            for (Iterator j = pushedRefs.entrySet().iterator(); j.hasNext(); ) {
                Map.Entry entry = (Map.Entry) j.next();
                if ((entry.getValue()).equals(objectRef2)) {
                    set.add(entry.getKey());
                    found = true;
                    break;
                }
            }
            if (!found)
                set.add(objectRef2);
        }
    }

    /**
     * Chains earlier mappings through this push's map: local values that were rewritten now point
     * to their new ids, and keys not already present as a local value are added. Example: local {A
     * to B} and changedRemotely {B to C, D to E} give seen {D}, then local {A to C, D to E}.
     */
    private void updateRefs(Map local, Map changedRemotely) {
        Set seen = new HashSet();
        seen.addAll(changedRemotely.keySet());
        seen.removeAll(local.values());  // got already
        // Must come after seen is computed; after the rewrite B is no longer a value and would be
        // added as an entry of its own.
        for (Iterator i = local.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry) i.next();
            CommitId latest = (CommitId) changedRemotely.get(entry.getValue());
            if (latest != null) {
                entry.setValue(latest);
            }
        }

        for (Iterator i = seen.iterator(); i.hasNext(); ) {
            CommitId objectRef2 = (CommitId) i.next();
            local.put(objectRef2, changedRemotely.get(objectRef2));
        }
    }

    @NotNull
    private PushDependencies computeDependencies(@NotNull RefPointSet points, @NotNull CommitLists lists, boolean parentage) {
        if (points == null) {
            notNullFailure(0);
        }
        if (lists == null) {
            notNullFailure(1);
        }

        // Without parentage or optimize, the shared EMPTY instance is used, so no roots exist and
        // no conflict check runs.
        PushDependencies deps = (parentage || optimize) ?
                PushDependencies.calculate(repository, points, lists) :
                PushDependencies.EMPTY;
        if (deps == null) {
            notNullFailure(2);
        }
        return deps;
    }

    private void validateRefs(@NotNull CommitLists lists) {
        if (lists == null) {
            notNullFailure(4);
        }
        // Each branch is compared with all the others, so every pair is checked in both
        // directions.
        Set set = lists.getBranches();
        for (Iterator i = set.iterator(); i.hasNext(); ) {
            Branch branch = (Branch) i.next();
            Collection collection1 = withoutRef(set, branch);
            checkNoIntersection(branch, lists.getCommits(branch), collection1, lists);
        }
    }

    @NotNull
    private Collection findConflictingRefs(@NotNull CommitLists clist, @NotNull Collection commits) {
        if (clist == null) {
            notNullFailure(5);
        }
        if (commits == null) {
            notNullFailure(6);
        }
        Set result = new HashSet();
        // For each branch of clist, adds a BranchPoint at revision 0 each time one of its commits
        // equals one of the given commits.
        for (Iterator i = clist.getBranches().iterator(); i.hasNext(); ) {
            Branch branch = (Branch) i.next();
            for (Iterator j = clist.getCommits(branch).iterator(); j.hasNext(); ) {
                Commit c = (Commit) j.next();
                for (Iterator k = commits.iterator(); k.hasNext(); ) {
                    Commit c1 = (Commit) k.next();
                    if (c.equals(c1))
                        result.add(new BranchPoint(branch, 0));
                }
            }
        }
        if (result == null) {
            notNullFailure(7);
        }
        return result;
    }

    @NotNull
    private Collection subtract(@NotNull Collection collection1, @NotNull Collection collection2) {
        if (collection1 == null) {
            notNullFailure(8);
        }
        if (collection2 == null) {
            notNullFailure(9);
        }
        Set result = new HashSet();
        result.addAll(collection1);
        // Works on a fresh set, leaving both inputs unchanged.
        result.removeAll(collection2);
        if (result == null) {
            notNullFailure(10);
        }
        return result;
    }

    @NotNull
    private RefPointSet buildSlices(@NotNull CommitLists lists, boolean parentage) {
        if (lists == null) {
            notNullFailure(11);
        }
        RefPointSet result = new RefPointSet();
        for (Iterator i = lists.getBranches().iterator(); i.hasNext(); ) {
            Branch branch = (Branch) i.next();

            // With parentage, a branch gets one point per slice start; otherwise a single point at
            // its offset covers the whole list.
            if (parentage) {
                int[] points = getSliceCommitIndexes(branch, lists);
                for (int j = 0; j < points.length; ++j)
                    result.add(new BranchPoint(branch, points[j]));
            } else {
                int firstIndex = lists.getOffset(branch);
                result.add(new BranchPoint(branch, firstIndex));
            }
        }

        if (result == null) {
            notNullFailure(12);
        }
        return result;
    }

    @NotNull
    private int[] getSliceCommitIndexes(@NotNull Branch branch, @NotNull CommitLists lists) {
        if (branch == null) {
            notNullFailure(13);
        }
        if (lists == null) {
            notNullFailure(14);
        }
        ArrayList indexes = new ArrayList();
        List commits = lists.getCommits(branch);
        // ff is the list index where the next slice starts: 0 at first, then the index right after
        // each merge commit. Example: offset 10 and commits [c, merge, c, merge, c] give points
        // 10, 12 and 14; a merge at the end opens no slice, and an empty list gives no points.
        int ff = 0;
        int i = 0;
        int firstIndex = lists.getOffset(branch);
        for (Iterator j = commits.iterator(); j.hasNext(); ) {
            Commit commit = (Commit) j.next();
            if (i == ff)
                indexes.add(Integer.valueOf(firstIndex + ff));
            if (commit.getParentCount() > 1)
                ff = i + 1;
            i++;
        }


        return toIntArray(indexes);
    }

    @NotNull
    private int[] toIntArray(@NotNull ArrayList arraylist) {
        if (arraylist == null) {
            notNullFailure(15);
        }
        int[] result = new int[arraylist.size()];
        for (int i = 0; i < arraylist.size(); i++) {
            result[i] = ((Integer) arraylist.get(i)).intValue();
        }
        if (result == null) {
            notNullFailure(16);
        }
        return result;
    }

    /**
     * Throws CommitWalkException naming the first commit of list that any of the other branches
     * also lists.
     */
    private void checkNoIntersection(@NotNull Branch branch, @NotNull List list, @NotNull Collection collection1, @NotNull CommitLists lists) {
        try {
            if (branch == null) {
                notNullFailure(17);
            }
            if (list == null) {
                notNullFailure(18);
            }
            if (collection1 == null) {
                notNullFailure(19);
            }
            if (lists == null) {
                notNullFailure(20);
            }
            for (Iterator i = collection1.iterator(); i.hasNext(); ) {
                Branch otherBranch = (Branch) i.next();
                List list1 = lists.getCommits(otherBranch);
                for (Iterator j = list.iterator(); j.hasNext(); ) {
                    Commit commit = (Commit) j.next();
                    if (list1.contains(commit)) {
                        throw new CommitWalkException((new StringBuilder()).append("Cannot push a ").append(branch).append(" and ").append(otherBranch).append(" at the same time: their commits intersect (e.g. ").append(commit.getId()).append(")").toString());
                    }
                }
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @NotNull
    private Collection withoutRef(@NotNull Collection collection, @NotNull Branch branch) {
        if (collection == null) {
            notNullFailure(21);
        }
        if (branch == null) {
            notNullFailure(22);
        }
        Set result = new HashSet();
        result.addAll(collection);
        result.remove(branch);
        if (result == null) {
            notNullFailure(23);
        }
        return result;
    }

    /**
     * Returns the live map, which later pushes keep updating.
     */
    public Map getRefMap() {
        return pushedRefs;
    }

    /**
     * Returns the live set, which later pushes keep extending.
     */
    public Set getPushedRefs() {
        return remoteRefs;
    }

    /**
     * Codes 2, 3, 7, 10, 12, 16 and 23 are return checks that throw IllegalStateException; the
     * others throw IllegalArgumentException with the argument position, e.g. 19 gives "Argument 2
     * ...", the collection1 parameter of checkNoIntersection.
     */
    private static void notNullFailure(int i) {
        String s;
        switch (i) {
            case 2:
            case 3:
            case 7:
            case 10:
            case 12:
            case 16:
            case 23:
                s = "@NotNull method must not return null";
                break;
            default:
                s = "Argument %s for @NotNull parameter must not be null";
                break;
        }
        int j;
        switch (i) {
            case 2:
            case 3:
            case 7:
            case 10:
            case 12:
            case 16:
            case 23:
                j = 0;
                break;
            default:
                j = 1;
                break;
        }
        Object[] args = new Object[j];
        switch (i) {
            case 1:
            case 6:
            case 9:
            case 14:
            case 18:
            case 22:
                args[0] = "1";
                break;
            case 2:
            case 3:
            case 7:
            case 10:
            case 12:
            case 16:
            case 23:
                break;
            case 19:
                args[0] = "2";
                break;
            case 20:
                args[0] = "3";
                break;
            default:
                args[0] = "0";
                break;
        }
        String s1 = String.format(s, args);
        switch (i) {
            case 2:
            case 3:
            case 7:
            case 10:
            case 12:
            case 16:
            case 23:
                throw new IllegalStateException(s1);
        }
        throw new IllegalArgumentException(s1);
    }

    // rethrows any throwable without it having to be declared
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Never returns normally; the RuntimeException return type lets callers write throw
        // sneakyThrow(e) to end the path.
        throw (T) thrown;
    }
}

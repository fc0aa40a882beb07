/*
 * Computes, for every push slice, the commits it needs that lie outside its own branch, plus the
 * subset of those that lie on no pushed branch at all. calculate handles each slice in turn. For
 * every merge commit inside the slice, collectAncestors walks the parents from index 1 on, depth
 * first, and the first parent of the slice's final commit is added as well. Own-branch commits are
 * then removed per slice, and the union across slices becomes the roots, minus every commit of any
 * pushed branch. A cache of commits known to be off all pushed branches is shared by all slices in
 * one calculation.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.jetbrains.annotations.NotNull;

/**
 * Commits that the push slices depend on outside of their own branches.
 */
public class PushDependencies {
    /**
     * Holds an empty map and an empty root set, so getDependencies answers an empty set for any
     * point.
     */
    public static final PushDependencies EMPTY =
            new PushDependencies(Collections.emptyMap(), Collections.emptySet());
    /**
     * Maps each BranchPoint to its set of dependency commits.
     */
    private final Map dependencies;
    private final Set roots;

    @NotNull
    public static PushDependencies calculate(@NotNull GitSvnRepository repository, @NotNull RefPointSet points, @NotNull CommitLists lists) {
        if (repository == null) {
            notNullFailure(0);
        }
        if (points == null) {
            notNullFailure(1);
        }
        if (lists == null) {
            notNullFailure(2);
        }
        Map map = new HashMap();
        // Shared by every collectDependencies call in this run; isDependencyCommit stores here
        // each commit it found on no pushed branch, so later slices skip rescanning it.
        HashSet loopSet = new HashSet();
        Set roots = new HashSet();
        for (BranchPoint point : (Collection<BranchPoint>) points.getPoints()) {
            Checks.getLogger().debug("Calculating dependencies for " + point);
            Set deps = collectDependencies(repository, point, points, lists, loopSet);
            deps = removeCommits(point, deps, lists);
            map.put(point, deps);
            // At this stage deps may still hold commits of other pushed branches; only the step
            // below removes them from roots.
            roots = addAllTo(roots, deps);
        }
        // Drops every commit that any pushed branch lists, leaving only dependencies outside the
        // push.
        roots = removeAllCommits(roots, lists);

        return new PushDependencies(map, roots);
    }

    /**
     * map must be non-null, but roots is stored as given without a check.
     */
    public PushDependencies(@NotNull Map map, Set roots) {
        if (map == null) {
            notNullFailure(3);
        }
        this.dependencies = map;
        this.roots = roots;
    }

    /**
     * Dependency commits of all slices that are not on any of the pushed branches.
     */
    @NotNull
    public Collection getRoots() {
        // A read-only view over the live set, not a copy.
        Collection result = Collections.unmodifiableCollection(roots);
        if (result == null) {
            notNullFailure(4);
        }
        return result;
    }

    /**
     * Commits the given slice depends on, excluding the commits of its own branch.
     */
    @NotNull
    public Collection getDependencies(@NotNull BranchPoint branchPoint) {
        if (branchPoint == null) {
            notNullFailure(5);
        }
        // A point that calculate never saw, or any point on EMPTY, gets an empty set.
        Set set = (Set) dependencies.get(branchPoint);
        if (set == null) {
            Set set1 = Collections.emptySet();
            if (set1 == null) {
                notNullFailure(6);
            }
            return set1;
        }
        Collection collection = Collections.unmodifiableCollection(set);
        if (collection == null) {
            notNullFailure(7);
        }
        return collection;
    }

    @NotNull
    private static Set removeAllCommits(@NotNull Set set, @NotNull CommitLists lists) {
        if (set == null) {
            notNullFailure(8);
        }
        if (lists == null) {
            notNullFailure(9);
        }
        // Mutates and returns the passed set; each branch's full getCommits list is used.
        for (Branch branch : (Set<Branch>) lists.getBranches()) {
            for (Commit commit : (List<Commit>) lists.getCommits(branch)) {
                set.remove(commit);
            }
        }
        if (set == null) {
            notNullFailure(10);
        }
        return set;
    }

    @NotNull
    private static Set addAllTo(@NotNull Set set, @NotNull Set target) {
        if (set == null) {
            notNullFailure(11);
        }
        if (target == null) {
            notNullFailure(12);
        }
        // Adds every commit of target to set and returns set itself, so the caller's reassignment
        // keeps the same instance.
        for (Commit commit : (Set<Commit>) target) {
            set.add(commit);
        }
        if (set == null) {
            notNullFailure(13);
        }
        return set;
    }

    @NotNull
    private static Set removeCommits(@NotNull BranchPoint point, @NotNull Set set, @NotNull CommitLists lists) {
        if (point == null) {
            notNullFailure(14);
        }
        if (set == null) {
            notNullFailure(15);
        }
        if (lists == null) {
            notNullFailure(16);
        }
        // Removes every commit listed for the point's branch, not only this slice's, so a slice
        // never lists a commit of its own branch as a dependency.
        for (Commit commit : (List<Commit>) lists.getCommits(point.getBranch()))
            set.remove(commit);
        if (set == null) {
            notNullFailure(17);
        }
        return set;
    }

    @NotNull
    private static Set collectDependencies(@NotNull GitSvnRepository repository, @NotNull BranchPoint point, @NotNull RefPointSet points, @NotNull CommitLists lists, Set set) {
        if (repository == null) {
            notNullFailure(18);
        }
        if (point == null) {
            notNullFailure(19);
        }
        if (points == null) {
            notNullFailure(20);
        }
        if (lists == null) {
            notNullFailure(21);
        }


        Set deps = new HashSet();

        // Point revisions are absolute, so a list index is the revision minus the branch offset.
        List list = lists.getCommits(point.getBranch());
        BranchPoint nextPref = points.findNext(point);
        int i = lists.getOffset(point.getBranch());
        // j is the exclusive end index of this slice: the next point's revision minus the offset,
        // or the list size for the last slice. Example: offset 10, this point at 12 and the next
        // at 15 give k from 2 to 4 and j - 1 = 4.
        int j = nextPref == null ? list.size() : nextPref.getRevision() - i;
        // An empty branch yields no dependencies; without this guard, addLastCommit would read
        // index -1.
        if (list.size() > 0) {
            for (int k = point.getRevision() - i; k < j; ++k) {
                Commit commit = (Commit) list.get(k);
                if (isMergeCommit(commit))
                    deps = collectAncestors(deps, repository, commit, lists, set);
            }
            deps = addLastCommit(deps, list, j - 1);
        }

        Set result = deps;
        if (result == null) {
            notNullFailure(22);
        }
        return result;
    }

    @NotNull
    private static Set addLastCommit(@NotNull Set set, @NotNull List list, int i) {
        if (set == null) {
            notNullFailure(23);
        }
        if (list == null) {
            notNullFailure(24);
        }
        Commit commit = (Commit) list.get(i);
        // A root commit with no parents adds nothing.
        if (commit.getParentCount() > 0) {
            set.add(commit.getParent(0));
        }
        if (set == null) {
            notNullFailure(25);
        }
        return set;
    }

    @NotNull
    private static Set collectAncestors(@NotNull Set set, @NotNull GitSvnRepository repository, @NotNull Commit commit, CommitLists lists, Set set1) {
        if (set == null) {
            notNullFailure(26);
        }
        if (repository == null) {
            notNullFailure(27);
        }
        if (commit == null) {
            notNullFailure(28);
        }
        // Only merge commits are passed in, and the assertion enforces that.
        List parents = commit.getParents();
        Checks.assertTrue(parents.size() > 1);

        Stack stack = new Stack();
        // Parent 0 is skipped, so the walk starts only from parents at index 1 and above.
        for (int i = 1; i < parents.size(); ++i) {
            stack.push(parents.get(i));
        }
        while (stack.size() > 0) {
            Commit ancestor = (Commit) stack.pop();
            // Skips commits that are already collected, so shared ancestors are not walked again.
            if (set.contains(ancestor)) {
                continue;
            } else if (isDependencyCommit(lists, ancestor, set1)) {
                // the commit is on a pushed branch: record it without walking its parents
            } else if (hasRemoteBranch(repository, ancestor)) {
                // A commit whose id has metadata in the repository view ends the walk there and is
                // not recorded.
                continue;
            } else for (Commit parent : (List<Commit>) ancestor.getParents()) {
                // Any other commit is recorded below, and all of its parents, the first included,
                // are pushed for further walking.
                stack.push(parent);
            }

            set.add(ancestor);
        }

        if (set == null) {
            notNullFailure(29);
        }
        return set;
    }

    /**
     * Returns true only when some pushed branch lists the commit. A commit found on no branch is
     * stored in set, so later calls return false without scanning, while commits found on a branch
     * are rescanned each time.
     */
    private static boolean isDependencyCommit(CommitLists lists, Commit commit, Set set) {
        if (set.contains(commit)) {
            return false;
        }
        for (Branch branch : (Set<Branch>) lists.getBranches()) {
            if (lists.getCommits(branch).contains(commit))
                return true;
        }
        set.add(commit);
        return false;
    }

    private static boolean hasRemoteBranch(GitSvnRepository repository, Commit commit) {
        // True when the repository view holds metadata for this commit id.
        return repository.getRepositoryView().findMetadata(commit.getId()) != null;
    }

    private static boolean isMergeCommit(@NotNull Commit commit) {
        if (commit == null) {
            notNullFailure(30);
        }
        return commit.getParentCount() > 1;
    }

    /**
     * Codes 4, 6, 7, 10, 13, 17, 22, 25 and 29 are return checks that throw IllegalStateException;
     * the others throw IllegalArgumentException with the argument position, e.g. 21 gives
     * "Argument 3 ...", the lists parameter of collectDependencies.
     */
    private static void notNullFailure(int i) {
        String s;
        switch (i) {
            case 4:
            case 6:
            case 7:
            case 10:
            case 13:
            case 17:
            case 22:
            case 25:
            case 29:
                s = "@NotNull method must not return null";
                break;
            default:
                s = "Argument %s for @NotNull parameter must not be null";
                break;
        }
        int j;
        switch (i) {
            case 4:
            case 6:
            case 7:
            case 10:
            case 13:
            case 17:
            case 22:
            case 25:
            case 29:
                j = 0;
                break;
            default:
                j = 1;
                break;
        }
        Object[] args = new Object[j];
        switch (i) {
            case 1:
            case 9:
            case 12:
            case 15:
            case 19:
            case 24:
            case 27:
                args[0] = "1";
                break;
            case 2:
            case 16:
            case 20:
            case 28:
                args[0] = "2";
                break;
            case 4:
            case 6:
            case 7:
            case 10:
            case 13:
            case 17:
            case 22:
            case 25:
            case 29:
                break;
            case 21:
                args[0] = "3";
                break;
            default:
                args[0] = "0";
                break;
        }
        String s1 = String.format(s, args);
        switch (i) {
            case 4:
            case 6:
            case 7:
            case 10:
            case 13:
            case 17:
            case 22:
            case 25:
            case 29:
                throw new IllegalStateException(s1);
        }
        throw new IllegalArgumentException(s1);
    }
}

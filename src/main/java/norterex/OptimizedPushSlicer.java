/*
 * Builds per-branch commit lists through the walking factory, then removes commits that two
 * branches both list, from their offsets onward, so each shared commit is left on one branch.
 * optimize adds branches to a fresh result one at a time and compares each new branch with every
 * branch already added. removeOverlap marks the losing entries as null, and removeNulls compacts
 * the lists. The first match between two branches decides, through comesBefore and effectiveIndex,
 * which side gives up all of their later shared commits.
 */
package norterex;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class OptimizedPushSlicer implements CommitListFactory {
    /**
     * Produces the unoptimized lists that optimize works on.
     */
    private final WalkingCommitListFactory base;

    public OptimizedPushSlicer(GitSvnRepository repo) {
        this.base = new WalkingCommitListFactory(repo);
    }

    /**
     * Checks both arguments and the result for null, throwing through notNullFailure.
     */
    @Override
    @NotNull
    public CommitLists build(@NotNull Collection collection, @NotNull Map map) {
        if (collection == null) {
            notNullFailure(0);
        }
        if (map == null) {
            notNullFailure(1);
        }
        CommitLists result = optimize(base.build(collection, map));
        if (result == null) {
            notNullFailure(2);
        }
        return result;
    }

    private CommitLists optimize(CommitLists lists) {
        CommitLists optimized = new CommitLists();
        for (Branch branch : (Set<Branch>) lists.getBranches()) {
            List commits = lists.findCommits(branch);
            int offset = lists.getOffset(branch);

            for (Branch otherBranch : (Set<Branch>) optimized.getBranches()) {
                List commits1 = optimized.findCommits(otherBranch);
                removeOverlap(branch, offset, commits, otherBranch, optimized.getOffset(otherBranch), commits1);
                // Compacts the earlier branch right away, because removeOverlap may have cleared
                // entries in it.
                removeNulls(commits1);
            }
            // The new branch's cleared entries are dropped only after every comparison, so its
            // indexes stay fixed while it is being compared.
            removeNulls(commits);

            optimized.put(branch, commits, offset);
        }
        return optimized;
    }

    private void removeOverlap(Branch branch1, int offset1, List commits1, Branch branch2, int offset2, List commits2) {

        // Stays null until the first shared commit; after that it fixes, for this pair, which list
        // loses every later match, with true meaning commits2.
        Boolean moveRef1 = null;
        for (int i1 = offset1; i1 < commits1.size(); i1++) {
            for (int i2 = offset2; i2 < commits2.size(); i2++) {
                if (differs(commits1, commits2, i1, i2)) {
                    continue;
                }

                if (moveRef1 == null) {
                    // no need to decide which branch is to be pushed before any matches are found
                    moveRef1 = comesBefore(branch1, branch2, i1, i2);
                }

                if (moveRef1)
                    clearAt(commits2, i2);
                else
                    clearAt(commits1, i1);
                // Stops at the first match for this i1; the cleared slot is null, so differs
                // treats it as a mismatch and it cannot be matched twice.
                break;
            }
        }
    }

    private boolean differs(List c1, List c2, int i1, int i2) {
        return c1.get(i1) == null || c2.get(i2) == null || !((Commit) c1.get(i1)).equals(c2.get(i2));
    }

    private void removeNulls(List c2) {
        Iterator i = c2.iterator();
        while (i.hasNext()) {
            if (i.next() == null)
                i.remove();
        }
    }

    private void clearAt(List c1, int i1) {
        c1.set(i1, null);
    }

    /**
     * True when branch1 keeps the shared commit: the higher effective index wins, and on a tie the
     * name that sorts first wins. Example: local branches matched at 5 and 3 give 5 > 3, so
     * branch2's copy is cleared.
     */
    private boolean comesBefore(Branch branch1, Branch branch2, int o1, int o2) {
        int i1 = effectiveIndex(branch1, o1);
        int i2 = effectiveIndex(branch2, o2);
        if (i1 == i2)
            return branch1.getName().compareTo(branch2.getName()) < 0;
        return i1 > i2;
    }

    /**
     * The remote check comes first, so a remote HEAD ranks -1; two remotes or two HEADs tie and
     * fall to the name order.
     */
    private int effectiveIndex(Branch branch, int index) {
        if (branch.isRemote())
            return -1;
        if (Branch.HEAD.equals(branch))
            return Integer.MAX_VALUE;
        return index;
    }

    private static void notNullFailure(int i) {
        String s;
        switch (i) {
            case 2:
                s = "@NotNull method must not return null";
                break;
            default:
                s = "Argument %s for @NotNull parameter must not be null";
                break;
        }
        int j;
        switch (i) {
            case 2:
                j = 0;
                break;
            default:
                j = 1;
                break;
        }
        Object[] args = new Object[j];
        switch (i) {
            case 1:
                args[0] = "1";
                break;
            case 2:
                break;
            default:
                args[0] = "0";
                break;
        }
        String s1 = String.format(s, args);
        switch (i) {
            case 2:
                throw new IllegalStateException(s1);
        }
        throw new IllegalArgumentException(s1);
    }
}

package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefPointSet
{
    private final Set points = new HashSet();

    public void add(@NotNull BranchPoint pf) {
        points.add(pf);
    }

    /*
     * Returns the point of the branch with the highest revision not above the given one,
     * or null if there is none.
     */
    @Nullable
    public BranchPoint findAtOrBefore(@NotNull Branch ref, int angularRevision) {
        BranchPoint last = null;
        Iterator iter = points.iterator();
        while(iter.hasNext()) {
            BranchPoint bpGit = (BranchPoint) iter.next();
            if (!matches(bpGit, ref, angularRevision)) {
                continue;
            }
            // On equal revisions the first one met in set order is kept.
            if ((last != null) && (last.getRevision() >= bpGit.getRevision())) {
                continue;
            }
            last = bpGit;
        }

        return last;
    }

    private boolean matches(@NotNull BranchPoint pf, @NotNull Branch ref, int revision) {
        boolean flag = pf.getBranch().equals(ref);
        return flag && (pf.getRevision() <= revision);
    }

    @NotNull
    public Collection getPoints() {
        return Collections.unmodifiableCollection(points);
    }

    /*
     * Returns the point of the same branch with the lowest revision above the given one's, or null.
     */
    @Nullable
    public BranchPoint findNext(@NotNull BranchPoint pf) {
        Branch ref = pf.getBranch();
        BranchPoint first = null;
        Iterator iter = points.iterator();
        while (iter.hasNext()) {
            BranchPoint pf2 = (BranchPoint) iter.next();
            if (!pf2.getBranch().equals(ref))
                continue;
            if (pf2.getRevision() <= pf.getRevision())
                continue;

            // Equal lowest revisions keep the first one met in set order.
            if ((first != null) && (first.getRevision() <= pf2.getRevision()))
                continue;
            first = pf2;
        }
        return first;
    }
}

/*
 * Returns a commit's parents with repeated parent ids removed, keeping the first occurrence of
 * each and logging a warning for every duplicate skipped. uniqueParents hands back the commit's
 * own array when there are zero or one parents, or exactly two distinct ones, and builds a new
 * array only in the remaining cases. parentsOf and getParents only delegate to uniqueParents.
 */
package norterex;

import java.util.List;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevCommitList;
import org.jetbrains.annotations.NotNull;

public class CommitParents {

    private static final JdkLogger LOG = LoggerFactory.getLogger("git.core.topocommit");

    public static RevCommit[] uniqueParents(final RevCommit topoCommit) {
        final RevCommit[] parents = topoCommit.getParents();
        // A null array or a single parent is returned as the same array object, without any copy.
        if (parents == null || parents.length <= 1) {
            return parents;
        } else if (parents.length == 2
            && !AnyObjectId.isEqual(parents[0], parents[1])) {
            return parents;
        } else {
            // Example: parents [A, B, A] come back as a new array [A, B].
            return dedupeParents(topoCommit, parents).toArray(new RevCommit[0]);
        }
    }

    public static RevCommit[] parentsOf(final RevCommit topoCommit) {
        return uniqueParents(topoCommit);
    }

    public static RevCommit[] getParents(final RevCommit topoCommit) {
        return uniqueParents(topoCommit);
    }

    @NotNull
    private static List<RevCommit> dedupeParents(final RevCommit topoCommit, final RevCommit[] parents) {
        final List<RevCommit> commitList = new RevCommitList<>();
        for (RevCommit parent : parents) {
            boolean dupe = false;
            for (RevCommit commit : commitList) {
                // Parents are compared by object id, not by reference, so two distinct RevCommit
                // objects for one commit count as duplicates.
                if (AnyObjectId.isEqual(parent, commit)) {
                    dupe = true;
                    break;
                }
            }
            if (dupe) {
                LOG.warn("Skipping duplicate parents " + parent.name() + " for commit " + topoCommit.name());
                continue;
            }
            commitList.add(parent);
        }
        return commitList;
    }
}

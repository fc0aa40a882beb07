package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Chooses the parents of a fetched commit from the node's own commit, its copy source and the
 * commits merged into it.
 */
public interface ObjectIdSelector {

    /**
     * The node's commit (or else its copy source) followed by the merged commits in their order.
     */
    ObjectIdSelector ENABLED = (head, base, merged) -> parents(head, base, merged);

    /**
     * Only the node's commit, or else its copy source.
     */
    ObjectIdSelector DISABLED = (head, base, merged) -> parents(head, base, Collections.emptyList());

    ObjectIdSelector ASCENDING = ENABLED;

    /**
     * Like ASCENDING, with the merged commits in reverse order.
     */
    ObjectIdSelector DESCENDING = (head, base, merged) -> {
        List reversed = new ArrayList(merged);
        Collections.reverse(reversed);
        return parents(head, base, reversed);
    };

    List selectIds(GitObjectId head, GitObjectId base, List merged);

    static List parents(GitObjectId head, GitObjectId base, List merged) {
        List result = new ArrayList();
        GitObjectId first = head != null ? head : base;
        if (first != null) {
            result.add(first);
        }
        for (Object commit : merged) {
            if (commit != null && !result.contains(commit)) {
                result.add(commit);
            }
        }
        return result;
    }
}

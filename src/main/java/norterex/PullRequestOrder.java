package norterex;

import java.util.Comparator;

/**
 * Orders pull requests: open ones first, then by number.
 */
public final class PullRequestOrder {

    public static final Comparator<ReviewPullRequest> ORDER = (left, right) -> {
        final int cmp = -Comparators.compare(left.isClosed(), right.isClosed());
        if (cmp != 0) {
            return cmp;
        }
        return Comparators.compare(left.getNumber(), right.getNumber());
    };

    private PullRequestOrder() {
    }
}

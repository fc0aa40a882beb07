/*
 * Sorts comments oldest first by comparing their dates; the comparator keeps no state, so one
 * shared instance serves every caller.
 */
package norterex;

import java.util.Comparator;

/**
 * Orders the comments of a commit oldest first.
 */
public final class CommitCommentComparator implements Comparator<BaseComment> {
    public static final CommitCommentComparator INSTANCE = new CommitCommentComparator();

    /**
     * Private, so INSTANCE is the only instance.
     */
    private CommitCommentComparator() {
    }

    @Override
    public int compare(BaseComment first, BaseComment second) {
        return Comparators.compare(first.getDate(), second.getDate());
    }
}

/*
 * Compares comments of three unrelated types by the date read through instanceof checks.
 * Comparators.compare decides how the resulting dates, including null, rank.
 */
package norterex;

import java.util.Comparator;
import java.util.Date;

import org.jetbrains.annotations.Nullable;

/**
 * Orders comments oldest first; comments of the same time keep their order.
 */
public final class CommentOrder implements Comparator<Object> {
    public static final CommentOrder DEFAULT = new CommentOrder();
    /**
     * ORDER is the same instance as DEFAULT under a second name.
     */
    public static final CommentOrder ORDER = DEFAULT;

    private CommentOrder() {
    }

    @Override
    public int compare(Object first, Object second) {
        return Comparators.compare(dateOf(first), dateOf(second));
    }

    @Nullable
    private static Date dateOf(Object comment) {
        if (comment instanceof BaseComment) {
            return ((BaseComment) comment).getDate();
        }
        if (comment instanceof CommentData) {
            return ((CommentData) comment).getDate();
        }
        if (comment instanceof ThreadComment) {
            return ((ThreadComment) comment).getDate();
        }
        // An object of any other type yields a null date instead of failing the comparison.
        return null;
    }
}

package norterex;

import java.util.Comparator;

/**
 * The order comments are listed in: oldest first.
 */
final class CommentItemOrder {
    static final Comparator<BaseComment> COMPARATOR = (first, second) -> first.getDate().compareTo(second.getDate());

    private CommentItemOrder() {
    }
}

package norterex;

/**
 * The comment that a hosted comment replies to.
 */
public interface CommentParent {
}

package norterex;

/**
 * The refresher a hosting provider's comment work is given: it refreshes the hosting state of
 * the remote repositories that an operation has changed.
 */
public interface CommentModeSettings extends CommentMode {
    /** Whether closed pull requests are read too (Show Closed Pull Requests); by default not. */
    default boolean isShowClosed() {
        return false;
    }
}

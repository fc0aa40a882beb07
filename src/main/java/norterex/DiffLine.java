package norterex;

/**
 * An item shown below a line of a diff side, such as a review comment.
 */
public interface DiffLine {

    /** The 0-based index of the line the item belongs to. */
    int getLine();

    /** Whether clicking the item opens it. */
    boolean isClickable();

    /** Whether the item still applies to the shown content, e.g. a comment that is not outdated. */
    boolean isActive();
}

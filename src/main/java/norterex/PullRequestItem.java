package norterex;

/**
 * An entry a hosting provider attaches to a commit: a pull request or one of its versions.
 */
public interface PullRequestItem {
    ItemType getType();

    boolean isEnabled();

    /**
     * Whether the item still counts, e.g. for treating its commit as not yet merged.
     */
    default boolean isActive() {
        return isEnabled();
    }
}

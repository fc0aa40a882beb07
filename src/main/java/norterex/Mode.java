package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * How a view shows an item it is asked to show, from the weakest request to the strongest; of
 * several pending requests the strongest wins.
 */
public enum Mode {
    /** Nothing particular is requested. */
    NONE,
    /** Show the item the default way. */
    DEFAULT,
    /** The item was chosen by the program, not by the user. */
    PROGRAMMATIC,
    /** The item was selected by the user. */
    SELECT,
    /** The same item is shown again: keep the scroll position. */
    KEEP_POSITION,
    /** The item's content has changed. */
    CHANGED,
    /** The item must be loaded again. */
    REFRESH,
    /** Scroll to the first change. */
    SHOW_FIRST_CHANGE,
    /** Scroll to the last change. */
    SHOW_LAST_CHANGE,
    /** The item is being closed. */
    CLOSE;

    /**
     * Positive when the first mode is the stronger one.
     */
    public static int compare(@NotNull Mode first, @NotNull Mode second) {
        return Integer.compare(first.ordinal(), second.ordinal());
    }
}

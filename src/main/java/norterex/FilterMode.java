package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Which rows of a change table start checked, and the mode an action starts in.
 */
public enum FilterMode implements SelectionFilter {
    /** Every row is checked. */
    ALL,
    /** The default of a dialog: every row is checked, the user unchecks what to leave out. */
    DEFAULT,
    /** No row is checked; an action in this mode is off. */
    off;

    @Override
    public boolean shouldSelect(@NotNull ChangeEntry item) {
        return this != off;
    }
}

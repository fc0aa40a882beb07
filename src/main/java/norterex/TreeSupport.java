package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Attaches helpers to a tree control through its widget data.
 */
public final class TreeSupport {
    private static final String MATCHER_KEY = "norterex.fileMatcher";

    private TreeSupport() {
    }

    /** Lets a file filter of the tree match its nodes with the matcher. */
    public static void installMatcher(@NotNull SelectionModel control, @NotNull FileMatcher matcher) {
        control.getWidget().setData(MATCHER_KEY, matcher);
    }

    @Nullable
    public static FileMatcher getMatcher(@NotNull SelectionModel control) {
        return (FileMatcher) control.getWidget().getData(MATCHER_KEY);
    }
}

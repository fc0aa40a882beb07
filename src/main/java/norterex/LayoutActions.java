package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The Window menu actions of a window's view layout.
 */
public interface LayoutActions {
    /** Switches to the named layout, e.g. "main" or "review". */
    @NotNull
    ActionBase layoutAction(@NotNull String name);

    @NotNull
    ActionBase maximizeRestoreAction();

    @NotNull
    ActionBase hideViewAction();

    /** Shows and focuses the view of the given id. */
    @NotNull
    ActionBase viewAction(@NotNull String id);
}

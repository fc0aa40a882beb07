package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * How the panes of a window are arranged in folders, which tab each shows; its state is kept in a
 * store so that it persists.
 */
public interface PaneLayout {

    @NotNull
    Store getStore();

    /** The arrangement as it is now, in the form the store keeps. */
    @NotNull
    String getState();

    /** Keeps the state of a layout. */
    interface Store {
        void save(@NotNull String state);
    }
}

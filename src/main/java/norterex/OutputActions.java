package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The menu items of the Output view.
 */
public final class OutputActions {

    private OutputActions() {
    }

    /**
     * Adds the item that clears the output, under the given id.
     */
    public static void add(@NotNull Action clearOutput, @NotNull Menu menu, @NotNull ActionRegistry actions) {
        menu.addItem(clearOutput, "Clear Output", actions);
    }
}

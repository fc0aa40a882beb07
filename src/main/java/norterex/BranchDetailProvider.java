package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Optional add-on for a branch node: its text follows the branch label, and its rows come after
 * the built-in detail rows.
 */
public abstract class BranchDetailProvider {

    /**
     * Appends additional text to the label of a branch.
     *
     * @param renderer the buffer to add text to
     */
    public abstract void appendText(@NotNull Renderer renderer);

    /**
     * Adds additional detail rows for a branch.
     *
     * @param rows                the list to add the rows to
     * @param lastChangedProvider used to format time stamps
     */
    public abstract void addRows(@NotNull List rows, @NotNull LastChangedProvider lastChangedProvider);

}

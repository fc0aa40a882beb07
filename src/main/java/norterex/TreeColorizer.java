package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the nodes of a tree check boxes and colours.
 */
public interface TreeColorizer extends SearchInput {
    @NotNull
    CheckState getCheckState(@NotNull Object node);

    boolean isCheckable(@NotNull Object node);

    /**
     * Flips the check state of a checkable node.
     */
    void toggle(@NotNull Object node);

    /**
     * The colour of the node in the given check state, null for the default colour.
     */
    @Nullable
    Color getColor(@NotNull Object node, @NotNull CheckState checkState);
}

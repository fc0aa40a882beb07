package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Puts a selection color scheme onto a commit list's selection model, so its rows are drawn
 * dimmed or highlighted as the scheme decides.
 */
final class NodeFilterAdapter {

    @NotNull
    final SelectionColorScheme scheme;
    // Whether the scheme replaces the list's own coloring instead of adding to it.
    final boolean exclusive;
    @NotNull
    final ColorSettings colors;

    NodeFilterAdapter(@NotNull SelectionColorScheme scheme, boolean exclusive, @NotNull ColorSettings colors) {
        this.scheme = scheme;
        this.exclusive = exclusive;
        this.colors = colors;
    }
}

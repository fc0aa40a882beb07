/*
 * Chains two tree filters so that callers see them as a single filter.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shows an item only when both filters show it.
 */
final class CompositeSource implements TreeFilterSource {

    private final TreeFilterSource first;
    private final TreeFilterSource second;

    CompositeSource(@NotNull TreeFilterSource first, @NotNull TreeFilterSource second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean isVisible(@NotNull Object item) {
        // && short-circuits, so the second filter is not asked about an item the first already
        // hides.
        return first.isVisible(item) && second.isVisible(item);
    }
}

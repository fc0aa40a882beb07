/*
 * Holds the eight SWT colors of a merge view, a background and a text color for each of the four
 * kinds of region, fixed once built and read back through one getter per color.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * Background and text colors for the added, removed, changed and conflicting parts of a merge.
 */
public final class MergePalette {
    private final Color addedBackground;
    private final Color removedBackground;
    private final Color changedBackground;
    private final Color conflictBackground;
    private final Color addedForeground;
    private final Color removedForeground;
    private final Color changedForeground;
    private final Color conflictForeground;

    /**
     * Arguments come as background-then-text pairs per kind, an order unlike the fields'; since
     * all eight are Color, two swapped arguments still compile, so callers must keep this order.
     * Each argument is stored as given, with no check of its own.
     */
    public MergePalette(@NotNull Color addedBackground, @NotNull Color addedForeground,
                        @NotNull Color removedBackground, @NotNull Color removedForeground,
                        @NotNull Color changedBackground, @NotNull Color changedForeground,
                        @NotNull Color conflictBackground, @NotNull Color conflictForeground) {
        this.addedBackground = addedBackground;
        this.addedForeground = addedForeground;
        this.removedBackground = removedBackground;
        this.removedForeground = removedForeground;
        this.changedBackground = changedBackground;
        this.changedForeground = changedForeground;
        this.conflictBackground = conflictBackground;
        this.conflictForeground = conflictForeground;
    }

    /**
     * Each getter hands back the very instance given to the constructor, not a copy.
     */
    public Color addedBackground() {
        return addedBackground;
    }

    public Color removedBackground() {
        return removedBackground;
    }

    public Color changedBackground() {
        return changedBackground;
    }

    public Color conflictBackground() {
        return conflictBackground;
    }

    public Color addedForeground() {
        return addedForeground;
    }

    public Color removedForeground() {
        return removedForeground;
    }

    public Color changedForeground() {
        return changedForeground;
    }

    public Color conflictForeground() {
        return conflictForeground;
    }
}

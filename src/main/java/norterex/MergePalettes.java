package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * Builds merge palettes from the diff colors; conflicts use the conflict solver's modified color.
 */
public final class MergePalettes {
    private static final Color DARK_TEXT = new Color(0, 0, 0);
    private static final Color LIGHT_TEXT = new Color(255, 255, 255);

    private MergePalettes() {
    }

    @NotNull
    public static MergePalette create(@NotNull DiffBackgroundColors colors) {
        final Color added = colors.getBackgroundAdded().getColor();
        final Color removed = colors.getBackgroundRemoved().getColor();
        final Color changed = colors.getBackgroundModified().getColor();
        final Color conflict = colors.getBackgroundModifiedCS().getColor();
        return new MergePalette(added, textOn(added), removed, textOn(removed), changed, textOn(changed),
                                conflict, textOn(conflict));
    }

    // Dark text on light backgrounds, light text on dark ones, by perceived brightness.
    private static Color textOn(Color background) {
        final int brightness = (background.getRed() * 299 + background.getGreen() * 587 + background.getBlue() * 114) / 1000;
        return brightness >= 128 ? DARK_TEXT : LIGHT_TEXT;
    }
}

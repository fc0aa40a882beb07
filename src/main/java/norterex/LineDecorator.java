package norterex;

import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decorates the lines of a text editor, possibly giving single lines their own height.
 */
public interface LineDecorator {

    /**
     * Attaches the decorator to the editor's text widget.
     */
    void install(@NotNull StyledText widget, @NotNull ColorScheme colorScheme);

    /**
     * The height the line should take in pixels, or null for the widget default.
     */
    @Nullable
    Integer getLineExtent(int line);

    /**
     * Called after the editor font has changed.
     */
    void fontChanged();

    /**
     * Detaches the decorator and frees its resources.
     */
    void dispose();
}

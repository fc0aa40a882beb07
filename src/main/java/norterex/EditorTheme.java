package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The colours of a text editor: its background, its line ruler and the background of each line.
 */
public interface EditorTheme {
    /** The background of the text; enabled is false for a disabled or non-selectable editor. */
    @NotNull
    Color getBackground(boolean enabled);

    @NotNull
    Color getRulerForeground();

    @NotNull
    Color getRulerBackground();

    /**
     * The background of the line, null for the text's own; caretLine and focused tell whether the
     * caret is on the line and the editor has the focus.
     */
    @Nullable
    Color getLineBackground(int lineIndex, @NotNull TextEditorBase editor, boolean enabled, boolean caretLine, boolean focused);

    /** Frees the colours the theme made; called when the editor is disposed. */
    void dispose();
}

package norterex;

import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

/**
 * Paints over the visible lines of a text editor after the text has been drawn.
 */
public interface LinePainter {

    void paint(@NotNull GC gc, @NotNull TextEditorBase editor, int firstLine, int lastLine);
}

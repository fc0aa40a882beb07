/*
 * Keeps the caret-line highlight in step with the caret: each event repaints the line the caret
 * was last seen on, if it still exists and differs, then the current line.
 */
package norterex;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

/**
 * Repaints the background of the line the caret left and of the line it moved to.
 */
final class CaretLineHighlighter implements Listener {

    private final TextEditorBase editor;
    /**
     * -1 until the first event, so nothing old is repainted then.
     */
    private int caretLine = -1;

    CaretLineHighlighter(@NotNull TextEditorBase editor) {
        this.editor = editor;
    }

    @Override
    public void handleEvent(Event event) {
        if (editor.getTextWidget().isDisposed()) {
            return;
        }
        final int line = editor.getCaretLine();
        final int lineCount = editor.getItemCount();
        // The bound check skips a remembered line that no longer exists, e.g. after text was
        // deleted.
        if (caretLine >= 0 && caretLine != line && caretLine < lineCount) {
            editor.updateLineHighlight(caretLine);
        }
        caretLine = line;
        editor.updateLineHighlight(line);
    }
}

package norterex;

import java.util.List;

import org.eclipse.swt.custom.TextChangeListener;
import org.eclipse.swt.custom.TextChangedEvent;
import org.eclipse.swt.custom.TextChangingEvent;
import org.jetbrains.annotations.NotNull;

/**
 * Keeps the line items of a text editor aligned with its lines while the text is edited, counts
 * the edits and tells the editor's change listeners. Replacing the whole content is handled by
 * the editor itself, with change tracking off.
 */
final class TextChangeHandler implements TextChangeListener {

    private final TextEditorBase editor;
    private int startLine;
    private int removedLines;
    private int insertedLines;

    TextChangeHandler(@NotNull TextEditorBase editor) {
        this.editor = editor;
    }

    @Override
    public void textChanging(TextChangingEvent event) {
        if (!editor.changeTrackingEnabled) {
            return;
        }
        startLine = editor.getTextWidget().getContent().getLineAtOffset(event.start);
        removedLines = event.replaceLineCount;
        insertedLines = event.newLineCount;
    }

    @Override
    public void textChanged(TextChangedEvent event) {
        if (!editor.changeTrackingEnabled) {
            return;
        }
        // Edited lines keep the item of their first line; removed lines lose theirs and new lines
        // have none.
        final List lines = editor.lines;
        for (int i = 0; i < removedLines && startLine + 1 < lines.size(); i++) {
            lines.remove(startLine + 1);
        }
        for (int i = 0; i < insertedLines; i++) {
            lines.add(Math.min(startLine + 1, lines.size()), null);
        }
        editor.incrementChangeCount();
        for (EditorChangeListener listener : (List<EditorChangeListener>) editor.changeListeners) {
            listener.contentChanged();
        }
    }

    @Override
    public void textSet(TextChangedEvent event) {
        if (!editor.changeTrackingEnabled) {
            return;
        }
        // Text set past the editor has no items.
        final List lines = editor.lines;
        lines.clear();
        final int count = editor.getTextWidget().getLineCount();
        for (int i = 0; i < count; i++) {
            lines.add(null);
        }
        editor.incrementChangeCount();
        for (EditorChangeListener listener : (List<EditorChangeListener>) editor.changeListeners) {
            listener.contentReplaced();
        }
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the rulers of a text editor in step with scrolling, line changes and caret moves.
 */
final class EditorStateListener implements EditorScrollListener, LinesChangedListener, EditorCaretListener {

    private final TextEditorBase editor;

    EditorStateListener(@NotNull TextEditorBase editor) {
        this.editor = editor;
    }

    @Override
    public void scrolled(@NotNull TextEditorBase editor) {
        editor.getRuler().redraw();
    }

    @Override
    public void linesChanged(@NotNull LinesChangedEvent event) {
        // the line count may have changed the width of the line numbers
        editor.refreshRuler();
    }

    @Override
    public void caretChanged(@NotNull TextEditorBase editor, boolean keepCaretInView) {
        if (!keepCaretInView) {
            return;
        }
        final int caret = editor.getCaretOffset();
        editor.selectOffsets(caret, caret);
    }
}

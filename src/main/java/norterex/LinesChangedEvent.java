package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Tells that lines of a text editor changed: either the whole content was replaced, or lines from
 * a start line were removed and inserted.
 */
public final class LinesChangedEvent {

    @NotNull
    private final TextEditorBase editor;
    private final boolean replaced;
    private final int startLine;
    private final int removedLines;
    private final int insertedLines;

    public LinesChangedEvent(@NotNull TextEditorBase editor, boolean replaced) {
        this(editor, replaced, 0, 0, 0);
    }

    public LinesChangedEvent(@NotNull TextEditorBase editor, boolean replaced, int startLine, int removedLines, int insertedLines) {
        this.editor = editor;
        this.replaced = replaced;
        this.startLine = startLine;
        this.removedLines = removedLines;
        this.insertedLines = insertedLines;
    }

    @NotNull
    public TextEditorBase getEditor() {
        return editor;
    }

    /**
     * Whether the whole content was replaced; the line numbers are 0 then.
     */
    public boolean isReplaced() {
        return replaced;
    }

    public int getStartLine() {
        return startLine;
    }

    public int getRemovedLines() {
        return removedLines;
    }

    public int getInsertedLines() {
        return insertedLines;
    }
}

/*
 * Saves where a text editor stood so the same caret, selection and scroll position can be set
 * again.
 */
package norterex;

/**
 * Where a text editor stood: its caret, selection and the first line it showed.
 */
public final class EditorState {

    private final int caretOffset;
    private final int selectionStart;
    private final int selectionEnd;
    /**
     * A line index, unlike the three character offsets above.
     */
    private final int topLine;

    /**
     * Stored as given: nothing checks that start lies before end or that offsets fit the text.
     */
    public EditorState(int caretOffset, int selectionStart, int selectionEnd, int topLine) {
        this.caretOffset = caretOffset;
        this.selectionStart = selectionStart;
        this.selectionEnd = selectionEnd;
        this.topLine = topLine;
    }

    public int getCaretOffset() {
        return caretOffset;
    }

    public int getSelectionStart() {
        return selectionStart;
    }

    public int getSelectionEnd() {
        return selectionEnd;
    }

    public int getTopLine() {
        return topLine;
    }
}

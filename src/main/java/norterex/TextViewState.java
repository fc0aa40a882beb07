package norterex;

/**
 * Scroll position and caret of a text editor, to restore them later.
 */
public final class TextViewState {

    public final int topPixel;
    public final int caretLine;
    public final int caretOffset;
    public final int horizontalPixel;

    public TextViewState(int topPixel, int caretLine, int caretOffset, int horizontalPixel) {
        this.topPixel = topPixel;
        this.caretLine = caretLine;
        this.caretOffset = caretOffset;
        this.horizontalPixel = horizontalPixel;
    }

    @Override
    public String toString() {
        return "top=" + topPixel + ", caret=" + caretOffset + " (line " + caretLine + "), x=" + horizontalPixel;
    }
}

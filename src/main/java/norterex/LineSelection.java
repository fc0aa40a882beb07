package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The selected lines of a blame view: from the anchor line to the caret line.
 */
public final class LineSelection {

    /**
     * One end of the selection.
     */
    public static final class Position {
        private final int lineIndex;

        public Position(int lineIndex) {
            this.lineIndex = lineIndex;
        }

        public int getLineIndex() {
            return lineIndex;
        }
    }

    private final Position anchor;
    private final Position caret;

    public LineSelection(int anchorLine, int caretLine) {
        this.anchor = new Position(anchorLine);
        this.caret = new Position(caretLine);
    }

    @NotNull
    public Position getAnchor() {
        return anchor;
    }

    @NotNull
    public Position getCaret() {
        return caret;
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The lines of a change that are to be staged or unstaged, from the first to the last line.
 */
public final class ChangeChunk {
    private final int firstLine;
    private final int lastLine;

    private ChangeChunk(int firstLine, int lastLine) {
        this.firstLine = firstLine;
        this.lastLine = lastLine;
    }

    /** The selected lines, or null without a selection. */
    @Nullable
    public static ChangeChunk of(@Nullable LineSelection selection) {
        if (selection == null) {
            return null;
        }
        final int anchor = selection.getAnchor().getLineIndex();
        final int caret = selection.getCaret().getLineIndex();
        return new ChangeChunk(Math.min(anchor, caret), Math.max(anchor, caret));
    }

    public int getFirstLine() {
        return firstLine;
    }

    /** The last line, inclusive. */
    public int getLastLine() {
        return lastLine;
    }

    @NotNull
    @Override
    public String toString() {
        return firstLine + "-" + lastLine;
    }
}

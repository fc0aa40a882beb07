package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A change of a file's text in an editor: at an offset, some characters were replaced by a text.
 */
public final class FileEvent {

    private final int offset;
    private final int replacedLength;
    @NotNull
    private final String text;

    public FileEvent(int offset, int replacedLength, @NotNull String text) {
        this.offset = offset;
        this.replacedLength = replacedLength;
        this.text = text;
    }

    public int getOffset() {
        return offset;
    }

    public int getReplacedLength() {
        return replacedLength;
    }

    @NotNull
    public String getText() {
        return text;
    }
}

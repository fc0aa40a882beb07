package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Plain text collected piece by piece, e.g. the details shown with a status text.
 */
public class TextBuffer {
    private final StringBuilder text = new StringBuilder();

    @NotNull
    public TextBuffer append(@NotNull String value) {
        text.append(value);
        return this;
    }

    @NotNull
    public String getText() {
        return text.toString();
    }

    /**
     * A separate buffer with the same text, so appending to it leaves this one unchanged.
     */
    @NotNull
    public TextBuffer copy() {
        return new TextBuffer().append(getText());
    }

    @Override
    public String toString() {
        return getText();
    }
}

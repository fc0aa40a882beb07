package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Appends text to a styled text in one fixed style.
 */
public final class StyledAppender {
    @NotNull
    private final AnsiFormat format;
    @Nullable
    private final Style style;

    /** A null style appends plain text. */
    public StyledAppender(@NotNull AnsiFormat format, @Nullable Style style) {
        this.format = format;
        this.style = style;
    }

    public void append(@NotNull String text) {
        format.append(text, style);
    }
}

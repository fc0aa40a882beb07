package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Pads text to a fixed width, e.g. for table columns of command-line output.
 */
public final class StringPadding {
    private StringPadding() {
    }

    /**
     * Fills the text up to the width with the pad character, inserted at the given index: 0 pads
     * on the left, text.length() on the right. Text that is already as wide is returned as is.
     */
    @NotNull
    public static String padAt(@NotNull String text, int width, int index, char pad) {
        final int missing = width - text.length();
        if (missing <= 0) {
            return text;
        }
        final StringBuilder builder = new StringBuilder(width);
        builder.append(text, 0, index);
        for (int i = 0; i < missing; i++) {
            builder.append(pad);
        }
        builder.append(text, index, text.length());
        return builder.toString();
    }

    @NotNull
    public static String padRight(@NotNull String text, int width, char pad) {
        return padAt(text, width, text.length(), pad);
    }
}

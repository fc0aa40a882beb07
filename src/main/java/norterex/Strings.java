package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Remembered strings by key, e.g. the keys under which tables keep their column state; and the
 * helpers for texts shown to the user.
 */
public interface Strings {

    @NotNull
    String get(@NotNull String key);

    /**
     * The translated text of the key; the context is where the text is shown and does not change
     * the translation.
     */
    @NotNull
    static String lookup(@NotNull String key, @Nullable Object context) {
        return I18n.format(key);
    }

    /** The text with CR LF and lone CR line breaks turned into LF. */
    @NotNull
    static String normalizeLineBreaks(@NotNull String text) {
        return text.replace("\r\n", "\n").replace('\r', '\n');
    }
}

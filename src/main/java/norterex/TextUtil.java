package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Small conversions of texts shown to the user.
 */
public final class TextUtil {

    private TextUtil() {
    }

    /**
     * The text with "\r\n" and "\r" line breaks written as "\n"; null for a null or blank text.
     */
    @Nullable
    public static String normalize(@Nullable String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        return text.replace("\r\n", "\n").replace('\r', '\n');
    }

    /**
     * The text for a menu item: '&' is doubled, so it is shown rather than taken as mnemonic.
     */
    @NotNull
    public static String toMenuText(@NotNull String text) {
        return text.replace("&", "&&");
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Translation keys of menu entries, and the size of their icons.
 */
public class MenuKeys {

    /** The size of menu and link icons, in pixels. */
    public static final int DEFAULT_ICON = 16;

    private static final String HEADER_PREFIX = "menu.header:";

    /** The key of a menu header with the given text. */
    @NotNull
    public static String headerKey(@NotNull String text) {
        return HEADER_PREFIX + text;
    }

    /** The text a key was made from; other keys are returned as they are. */
    @NotNull
    static String textOf(@NotNull String key) {
        return key.startsWith(HEADER_PREFIX) ? key.substring(HEADER_PREFIX.length()) : key;
    }
}

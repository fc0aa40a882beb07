package norterex;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Styles known by their theme color key; registering a key again replaces the earlier style.
 */
public final class StyleRegistry {
    private static final Map<String, Style> styles = new ConcurrentHashMap<>();

    private StyleRegistry() {
    }

    public static void register(@NotNull Style style) {
        final String key = style.getColorKey();
        styles.put(key != null ? key : style.toString(), style);
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A text component that follows the text preferences: it takes new settings and redraws.
 */
public interface TextSettingsListener {
    void applySettings(@NotNull TextSettings settings);

    void refresh();
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A text component that follows the text preferences: it takes new settings and redraws.
 */
public interface Action2 {
    void applySettings(@NotNull TextSettings settings);

    void refresh();
}

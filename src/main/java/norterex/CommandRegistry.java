package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Current key strokes of the actions.
 */
public interface CommandRegistry {
    @Nullable
    KeystrokeBinding getKeyStroke(@NotNull Action action);

    /**
     * Replaces the key strokes of all actions; an action missing from the map gets none.
     */
    void setKeyStrokes(@NotNull Map<Action, KeystrokeBinding> keyStrokes);
}

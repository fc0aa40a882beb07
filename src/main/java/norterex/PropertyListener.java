package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Told when a property of an action changes, e.g. "Enabled", "Text" or "ToolTip".
 */
public interface PropertyListener {

    void propertyChanged(@NotNull String property);
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Remembers which advices and hints the user dismissed.
 */
public interface ToolSettingsView {
    boolean isDismissed(@NotNull String key);

    void setDismissed(@NotNull String key, boolean dismissed);
}

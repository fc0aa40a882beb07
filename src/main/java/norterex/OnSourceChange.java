package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Told when the source it listens to changed.
 */
public interface OnSourceChange {
    void changed(@NotNull IChangeSource source);
}

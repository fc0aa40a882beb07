package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Settings whose values can be taken over from another instance of the same kind.
 */
public interface CopyableSettings {
    void copyFrom(@NotNull CopyableSettings settings);
}

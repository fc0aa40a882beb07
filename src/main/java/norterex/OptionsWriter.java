package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the option objects that settings save.
 */
public interface OptionsWriter {
    void write(@NotNull Object options);
}

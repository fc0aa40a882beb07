/*
 * Interface for storing values under string keys, reading them back as strings, and registering a
 * keyed value together with a menu builder and a control. DEFAULT is a no-op instance.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Associates context values with keys.
 */
public interface ContextRegistry {

    /**
     * A shared instance whose methods ignore their input, and whose get returns null.
     */
    @SuppressWarnings("CanBeFinal")
    ContextRegistry DEFAULT = new NoOpContextRegistry();

    void set(@NotNull String key, @Nullable Object value);

    @Nullable
    String get(@NotNull String key);

    void register(@NotNull String key, @Nullable Object value, @NotNull ActionMenuBuilder menu, @NotNull Control control);
}

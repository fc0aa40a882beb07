/*
 * ContextRegistry that ignores set and register and always returns null from get;
 * ContextRegistry.DEFAULT is an instance of it.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NoOpContextRegistry implements ContextRegistry {

    @Override
    public void set(@NotNull String key, @Nullable Object value) {
    }

    @Override
    @Nullable
    public String get(@NotNull String key) {
        return null;
    }

    @Override
    public void register(
            @NotNull String key, @Nullable Object value, @NotNull ActionMenuBuilder menu, @NotNull Control component
    ) {
    }
}

package norterex;

import java.util.function.BooleanSupplier;

import org.jetbrains.annotations.NotNull;

/**
 * Tells a loading node cache whether its panel still wants the result: false once the panel is
 * disposed.
 */
final class LoadedFlagSource implements BooleanSupplier {
    @NotNull
    private final CommitListPanel panel;

    LoadedFlagSource(@NotNull CommitListPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean getAsBoolean() {
        synchronized (panel) {
            return !panel.disposed;
        }
    }
}

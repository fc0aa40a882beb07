package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A plain local process: no extra environment, no config values.
 */
public final class LocalProcessOptions implements GitProcessOptions {

    public static final LocalProcessOptions INSTANCE = new LocalProcessOptions();

    private LocalProcessOptions() {
    }

    @Override
    public void applyTo(@NotNull Map<String, String> environment) {
    }

    @Override
    public void collectConfig(@NotNull Map<String, Object> config) {
    }
}

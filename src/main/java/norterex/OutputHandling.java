package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How the processes of an executable are set up before they run.
 */
public final class OutputHandling implements EnvironmentFactory {
    /** Every command runs as a plain local process. */
    public static final OutputHandling DEFAULT = new OutputHandling();

    private OutputHandling() {
    }

    @Override
    @NotNull
    public GitProcessOptions createOptions(@NotNull Path directory, boolean isolation, @Nullable String description) {
        return LocalProcessOptions.INSTANCE;
    }
}

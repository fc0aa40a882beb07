package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates the per-command options (environment, config overrides, progress) for running Git.
 */
public interface EnvironmentFactory {

    @NotNull
    GitProcessOptions createOptions(@NotNull Path directory, boolean isolation, @Nullable String description);
}

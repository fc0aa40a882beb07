package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where the chosen executable and the other candidates found for it are kept.
 */
public interface ExecutablePathStore {

    @Nullable
    Path getExecutable();

    void setExecutable(@Nullable Path executable);

    void setAlternatives(@NotNull List<Path> alternatives);
}

package norterex;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A location opened in a log window: a directory with the repository it belongs to and the
 * models shown for it.
 */
public interface LocationItem {
    @NotNull
    Path getPath();

    /** The repository the location was opened for. */
    @NotNull
    WorkingTreeLocation getRepositoryInfo();

    /** The repository the location's directory is in. */
    @NotNull
    WorkingTreeLocation getRepoItem();

    /** The {@link LocationModel}s of the location. */
    @NotNull
    Set getModels();
}

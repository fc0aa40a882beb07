package norterex;

import org.jetbrains.annotations.NotNull;

import java.nio.file.Path;

/**
 * A repository as the repository context knows it.
 */
public interface CoreRepository {
    /** The root directory of the working tree. */
    @NotNull
    Path getRoot();
}

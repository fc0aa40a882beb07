package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * A repository was used although its directory holds no valid repository.
 */
public class InvalidRepositoryException extends IllegalStateException {

    public InvalidRepositoryException(@NotNull Path directory) {
        super("Repository '" + directory + "' is not valid.");
    }
}

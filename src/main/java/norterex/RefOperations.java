package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The repository whose refs are listed.
 */
public interface RefOperations {

    @NotNull
    ClientConfig getClientConfig();
}

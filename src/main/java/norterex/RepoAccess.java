package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens repositories for operations; each lease must be closed.
 */
public interface RepoAccess {

    @NotNull
    RepoLease open(@NotNull Repository7 repository) throws GitException2;
}

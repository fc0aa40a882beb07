package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A repository whose state changed, with what is known about it.
 */
public interface RepositoryChange {

    @NotNull
    Repository getRepository();

    @NotNull
    WorkingTreeLocation getRepositoryInfo();
}

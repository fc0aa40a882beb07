package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Access to the working tree of a repository for scanning it.
 */
public interface WorkingTreeAccess {

    @NotNull
    LocalGitRepository getRepository();
}

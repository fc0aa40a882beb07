package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Is told about each Subversion external of a repository with its state.
 */
public interface SvnSubmoduleHandler {

    /** Ignores every external. */
    SvnSubmoduleHandler DEFAULT = (submodule, external, parentUrl) -> {
    };

    /**
     * @param parentUrl the URL the external's URL resolves against, null if it cannot be told
     */
    void handle(@NotNull SvnSubmoduleInfo submodule, @NotNull SvnExternalDefinition external, @Nullable RepositoryUrl parentUrl);
}

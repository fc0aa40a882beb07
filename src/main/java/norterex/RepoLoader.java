package norterex;

import java.util.Set;

import com.miratra.norterex.RepoContext;
import org.jetbrains.annotations.NotNull;

/**
 * What a repository tab loads: the repositories it shows, from the tab's repository context,
 * with or without their submodules.
 */
public final class RepoLoader {

    private final RepoContext context;
    private final boolean includeSubmodules;
    private final Set repositories;

    public RepoLoader(@NotNull RepoContext context, boolean includeSubmodules, @NotNull Set repositories) {
        this.context = context;
        this.includeSubmodules = includeSubmodules;
        this.repositories = repositories;
    }

    @NotNull
    public RepoContext getContext() {
        return context;
    }

    public boolean isIncludeSubmodules() {
        return includeSubmodules;
    }

    @NotNull
    public Set getRepositories() {
        return repositories;
    }
}

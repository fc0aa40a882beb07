package norterex;

import java.util.Set;

import com.miratra.norterex.RepoContext;
import org.jetbrains.annotations.NotNull;

/**
 * What a repository tab loads: the repositories it shows, from the tab's repository context,
 * with or without their submodules. It opens the client environments of those repositories and
 * runs the tab's background work.
 */
public final class RepoLoader implements ExtendedClientEnvironmentFactory, BackgroundContext, RepoHistory, PatchResolver, PatchStrategy {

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

    @NotNull
    @Override
    public RepositoryClientEnvironment createClientEnvironment(@NotNull RootedRepository repository) {
        return createClientEnvironmentWithPriority(repository, 0);
    }

    @NotNull
    @Override
    public RepositoryClientEnvironment createClientEnvironmentWithPriority(@NotNull RootedRepository repository, int priority) {
        final ClientEnvironmentConfig config = context.getClientEnvironment().createClientEnvironmentGlobals();
        return new RepositoryClientEnvironment(repository, config, this, ConfigOptions.DEFAULT, priority);
    }

    /** Runs the tab's background work on the application's executor. */
    @Override
    public void execute(@NotNull Runnable task) {
        context.getAppContext().execute(task);
    }
}

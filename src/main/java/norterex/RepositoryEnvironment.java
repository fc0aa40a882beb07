package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The environment the commands of one repository run in: the repository, its environment
 * configuration, the process launcher, the project options and the command timeout in seconds.
 */
public final class RepositoryEnvironment {
    private final CoreRepository repository;
    private final EnvironmentConfig config;
    private final ProcessLauncher launcher;
    private final FoxProject project;
    private final int timeout;

    public RepositoryEnvironment(@NotNull CoreRepository repository, @NotNull EnvironmentConfig config, @NotNull ProcessLauncher launcher,
                                 @NotNull FoxProject project, int timeout) {
        this.repository = repository;
        this.config = config;
        this.launcher = launcher;
        this.project = project;
        this.timeout = timeout;
    }

    @NotNull
    public CoreRepository getRepository() {
        return repository;
    }

    @NotNull
    public EnvironmentConfig getConfig() {
        return config;
    }

    @NotNull
    public ProcessLauncher getLauncher() {
        return launcher;
    }

    @NotNull
    public FoxProject getProject() {
        return project;
    }

    public int getTimeout() {
        return timeout;
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The client environment factory of a view of a repository panel; environments are opened by the
 * panel's project, for plain views and detail rows alike.
 */
public final class ViewEnvironmentFactory implements ClientEnvironmentFactory {
    @NotNull
    private final ClientEnvironmentFactory project;

    public ViewEnvironmentFactory(@NotNull ViewSettings settings, boolean detailRow, @NotNull ClientEnvironmentFactory project) {
        this.project = project;
    }

    @NotNull
    @Override
    public RepositoryClientEnvironment createClientEnvironment(@NotNull RootedRepository repository) {
        return project.createClientEnvironment(repository);
    }
}

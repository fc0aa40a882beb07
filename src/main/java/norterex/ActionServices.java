package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The services of a repository window that its actions schedule operations and open logs with.
 */
public interface ActionServices extends ActionHost, ActionEnvironment {
    @NotNull
    OperationHost getOperationHost();

    /** The settings the repository's views are rendered with. */
    @NotNull
    RepoSettings getRenderer();
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The hosting provider state of the current repository of a window, as its refresh cache keeps it.
 */
public interface HostingStatus {
    /** Whether a provider is configured for the repository. */
    boolean isConfigured(@NotNull RootedRepository repository);

    /** Told whenever the configuration changes. */
    void addStateListener(@NotNull ObjectChangeListener listener);

    /** Refreshes when the repository is the current one. */
    void refreshIfAffected(@NotNull RootedRepository repository);
}

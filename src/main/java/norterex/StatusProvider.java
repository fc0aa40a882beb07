package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Returns a non-null status for the given file.
 */
public interface StatusProvider {
    @NotNull
    SecretValue getFileStatus(@NotNull Path file);

    /** Whether a provider is configured for the repository. */
    boolean isConfigured(@NotNull Repository7 repository);

    /** Told whenever the configuration changes. */
    void addStateListener(@NotNull ChangeListener2 listener);

    /** Refreshes when the repository is the current one. */
    void refreshIfAffected(@NotNull Repository7 repository);
}

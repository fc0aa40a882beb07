/*
 * Declares accessors for shared services, all marked non-null. It also declares findAll, which
 * returns a set for an identifier and an optional class.
 */
package norterex;

import java.util.Set;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ServiceLocator {
    @NotNull
    BackgroundContext getWorkspace();

    @NotNull
    SettingsHolder getSettingsHolder();

    /**
     * The certificate fingerprints the user accepted for hosting servers.
     */
    @NotNull
    FingerprintStore getFingerprints();

    @NotNull
    SecretValue getRemotes();

    @NotNull
    FormatSettings getConfigStore();

    @NotNull
    JdkLogger getLogger();

    @NotNull
    RepositoryLevelServices getCommandRunner();

    @NotNull
    ProfessionalLicenseInfo getEventBus();

    /**
     * The hosting provider settings, e.g. whether the integration is enabled.
     */
    @NotNull
    HostingProviderSettings getTaskQueue();

    /**
     * A java.util.concurrent Executor for running submitted tasks.
     */
    @NotNull
    Executor getExecutor();

    @NotNull
    StashHolder getRepositoryIndex();

    @NotNull
    Notifier getNotifier();

    /**
     * clazz may be null; the result is a non-null raw Set.
     */
    @NotNull
    Set findAll(@NotNull String identifier, @Nullable Class clazz);
}

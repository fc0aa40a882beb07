/*
 * Describes one hosting service to the configuration dialog. It covers the service's names and
 * labels, the editor panel that collects its settings, and creating, finding, saving and attaching
 * its remote configurations. HostingProviderDialog builds one panel per visible provider with
 * createPanel and makes an empty configuration with createConfiguration. It then names that
 * configuration with getNameFor and checks it for duplicates through isSameAccount.
 */
package norterex;

import java.io.IOException;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HostingProvider {

    @NotNull
    String getName();

    @NotNull
    String getLabel(boolean detailed);

    @NotNull
    String getNameFor(@NotNull RemoteConfigurable loggingEvent);

    @NotNull
    RemoteEditor createPanel(boolean createNew, @NotNull CredentialStore provider, @NotNull Collection<RemoteConfigurable> configs, @NotNull BackgroundContext date, @NotNull DialogParent hasher);

    @Nullable
    ProviderEditorFactory findEditor(@NotNull RemoteConfigurable provider);

    void saveConfiguration(@NotNull RemoteConfigurable configurable, @Nullable ClientCertificate context, @NotNull DialogParent hasher) throws IOException, HostingException, OperationFailedException;

    @NotNull
    RemoteConfigurable createConfiguration(@NotNull CredentialStore provider);

    @Nullable
    RemoteConfigurable findConfiguration(@NotNull SettingsNode element, @NotNull CredentialStore date);

    @NotNull
    TargetSet getDescriptor();

    @NotNull
    RepositoryLister createPage(@NotNull DialogParent hasher);

    void attach(RemoteConfigurable loggingEvent, Renderer asyncLogger);

    /**
     * validateUnique asks this only after the provider id and runtime class of both configurations
     * already match.
     */
    boolean isSameAccount(RemoteConfigurable other, RemoteConfigurable other1);

    boolean supports(@NotNull RemoteUri remoteUri);

    boolean isAvailable();
}

package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Connects to the hosting provider with a new configuration in the background; once the provider
 * accepted it, the callback is told on the UI thread.
 */
final class ConnectivityChecker implements BackgroundTask {
    @NotNull
    private final HostingProvider provider;
    @NotNull
    private final RemoteConfigurable configuration;
    @NotNull
    private final HostingProviderCallback callback;
    @NotNull
    private final DialogParent parent;

    ConnectivityChecker(@NotNull HostingProvider provider, @NotNull RemoteConfigurable configuration,
                        @NotNull HostingProviderCallback callback, @NotNull DialogParent parent) {
        this.provider = provider;
        this.configuration = configuration;
        this.callback = callback;
        this.parent = parent;
    }

    @Override
    @Nullable
    public Result execute(@NotNull ProgressMonitor monitor) throws OperationFailedException {
        try {
            provider.saveConfiguration(configuration, null, parent);
        } catch (IOException | HostingException e) {
            throw new OperationFailedException(e);
        }
        return resultParent -> callback.success(configuration, provider);
    }
}

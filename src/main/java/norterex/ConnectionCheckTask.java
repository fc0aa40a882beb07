package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Connects to a hosting provider with an account in the background; once the provider accepted
 * it, the callback runs on the UI thread.
 */
final class ConnectionCheckTask extends AbstractJob {

    /**
     * Told about an account the provider accepted.
     */
    interface Callback {
        void onConnected(@NotNull RemoteConfigurable account, @NotNull HostingProvider provider);
    }

    private final HostingProvider provider;
    private final RemoteConfigurable account;
    private final Callback callback;
    private final DialogParent parent;

    ConnectionCheckTask(@NotNull HostingProvider provider, @NotNull RemoteConfigurable account, @NotNull Callback callback, @NotNull DialogParent parent) {
        this.provider = provider;
        this.account = account;
        this.callback = callback;
        this.parent = parent;
    }

    @Nullable
    @Override
    protected Result execute(@NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException {
        options.setText("Checking connectivity to " + provider.getLabel(true));
        try {
            provider.saveConfiguration(account, null, parent);
        } catch (IOException | HostingException e) {
            throw new OperationFailedException(e);
        }
        return resultParent -> callback.onConnected(account, provider);
    }
}

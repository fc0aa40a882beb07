package norterex;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * A hosting provider account as stored in the hosting providers file: a unique name, the provider
 * it belongs to and the secret it authenticates with.
 */
public interface RemoteConfigurable {

    String getName();

    void setName(String name);

    /**
     * The id of the provider the account belongs to, the same as HostingProvider.getName().
     */
    @NotNull
    String getProviderId();

    /**
     * Whether the account has what it needs to connect, i.e. its user and secret are set.
     */
    boolean isConfigured();

    /**
     * The secret the account authenticates with; created on first access.
     */
    SecretValue getPassword();

    /**
     * The config node that holds the account; the factory is asked for a node only the first time.
     */
    @NotNull
    SettingsNode getConfig(@NotNull Supplier factory);

    /**
     * Hands the account's secrets to the credential store.
     */
    void save();
}

/*
 * Holds a remote's name and two flags (createUpstreamRemote, useSshUrl) in fields, and once a
 * SettingsNode is attached, each setter also writes its value into that node. Before that,
 * getConfig builds the node from a supplier and copies all three values in through writeSettings.
 * Secret values go through the CredentialStore: loadValue and saveValue read and write them under
 * a key of a node, and getOrCreate makes a fresh one when none is given. save stores whatever
 * getPassword returns.
 */
package norterex;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Remote settings whose values are mirrored into a SettingsNode once one is attached; secrets go
 * through the CredentialStore.
 */
public abstract class AbstractRemote implements RemoteConfigurable {
    private final CredentialStore store;
    /**
     * Null until the second constructor or getConfig sets it; the setters only mirror into it when
     * it is non-null.
     */
    protected SettingsNode config;
    private String name;
    private boolean createUpstreamRemote;
    private boolean useSshUrl;

    @Nullable
    protected static RemoteUri loadUrl(SettingsNode store, String key) {
        // A missing key gives null instead of a parse attempt.
        String address = store.getString(key, null);
        return address != null ? RemoteUri.parse(address) : null;
    }

    protected static void saveUrl(String key, @Nullable RemoteUri uri, SettingsNode store) {
        // A null uri is passed on as a null value rather than a string.
        PartWriter.write(key, uri != null ? uri.toString() : null, store);
    }

    protected AbstractRemote(@NotNull CredentialStore store) {
        this.store = store;
    }

    protected AbstractRemote(@NotNull String name, @NotNull SettingsNode config, @NotNull CredentialStore store) {
        this.name = name;
        this.config = config;
        this.store = store;
        this.createUpstreamRemote = config.getBoolean("createUpstreamRemote", false);
        // The field still holds its default false here, so the fallback is false, as for
        // createUpstreamRemote.
        this.useSshUrl = config.getBoolean("useSshUrl", this.useSshUrl);
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final void setName(String name) {
        this.name = name;
        if (this.config != null) {
            this.config.putString("name", name);
        }

    }

    @Override
    @NotNull
    public SettingsNode getConfig(@NotNull Supplier factory) {
        // The node is created once; later calls return the same node and ignore the factory.
        // writeSettings copies in the current fields, so values set before the node existed are
        // kept.
        if (this.config == null) {
            this.config = (SettingsNode) factory.get();
            this.writeSettings(this.config);
        }

        return this.config;
    }

    @Override
    public void save() {
        this.setStore(this.getPassword());
    }

    protected final void setStore(@NotNull SecretValue secretHolder) {
        this.store.save(secretHolder);
    }

    /**
     * Called by getConfig when the node is first created, writing the current name and both flags.
     */
    protected void writeSettings(SettingsNode store) {
        store.putString("name", this.name);
        store.putBoolean("createUpstreamRemote", this.createUpstreamRemote);
        store.putBoolean("useSshUrl", this.useSshUrl);
    }

    protected final void saveValue(SettingsNode store, String key, @Nullable SecretValue secretValue) {
        this.store.save(store, key, secretValue);
    }

    @Nullable
    protected final SecretValue loadValue(SettingsNode store, String key) {
        return this.store.load(store, key);
    }

    @NotNull
    protected final SecretValue getOrCreate(@Nullable SecretValue secretValue, @Nullable SettingsNode store, String key) {
        // Only a null value is replaced, by store.create(). It is saved under key only when a node
        // is given, and a non-null value is returned without being saved.
        if (secretValue == null) {
            secretValue = this.store.create();
            if (store != null) {
                this.saveValue(store, key, secretValue);
            }
        }

        return secretValue;
    }

    public final boolean isCreateUpstreamRemote() {
        return this.createUpstreamRemote;
    }

    public final void setCreateUpstreamRemote(boolean createUpstreamRemote) {
        this.createUpstreamRemote = createUpstreamRemote;
        if (this.config != null) {
            this.config.putBoolean("createUpstreamRemote", createUpstreamRemote);
        }

    }

    public final boolean isUseSshUrl() {
        return this.useSshUrl;
    }

    public final void setUseSshUrl(boolean useSshUrl) {
        this.useSshUrl = useSshUrl;
        if (this.config != null) {
            this.config.putBoolean("useSshUrl", useSshUrl);
        }

    }

    @NotNull
    public final Protocol getProtocol() {
        // useSshUrl true gives SSH, false gives HTTPS.
        return this.useSshUrl ? Protocol.SSH : Protocol.HTTPS;
    }
}
